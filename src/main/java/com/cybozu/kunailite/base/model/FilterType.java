package com.cybozu.kunailite.base.model;

import android.text.TextUtils;

import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Node kinds of the application information response. An application node starts a new AppInfo;
 * its icon and tag nodes, visited after it, are added to the last AppInfo of the list.
 */
public enum FilterType {
   APPLICATION("application") {
      @Override
      void collect(XmlElement node, LinkedList<AppInfo> out) {
         AppInfo appInfo = new AppInfo();
         // The module id is the title, the display name the url and the page url the package
         // name, as ApplicationInfoDao stores them.
         appInfo.setTitle(attribute(node, "id"));
         appInfo.setUrl(attribute(node, "name"));
         appInfo.setVersionCode(number(attribute(node, "browser_type")));
         appInfo.setPackageName(attribute(node, "url"));
         appInfo.setPosition(number(attribute(node, "notification")));
         appInfo.setDescription(attribute(node, "available_feature"));
         out.add(appInfo);
      }
   },
   ICON("icon") {
      @Override
      void collect(XmlElement node, LinkedList<AppInfo> out) {
         if (!out.isEmpty()) {
            AppInfo appInfo = out.getLast();
            IconInfo iconInfo = new IconInfo();
            iconInfo.setModuleId(appInfo.getTitle());
            // The type label is one of the ListMode labels; an unknown label gives 0.
            iconInfo.setIconType(ListMode.codeOf(attribute(node, "type")));
            iconInfo.setIconPath(attribute(node, "url"));
            appInfo.getItems().add(iconInfo);
         }
      }
   },
   TAG("tag") {
      @Override
      void collect(XmlElement node, LinkedList<AppInfo> out) {
         if (!out.isEmpty()) {
            out.getLast().getTags().add(node.getText());
         }
      }
   };

   private final String nodeName;

   private FilterType(String nodeName) {
      this.nodeName = nodeName;
   }

   abstract void collect(XmlElement node, LinkedList<AppInfo> out);

   /**
    * Adds what the node holds to out when the node is of this kind.
    *
    * @return true when the node is of this kind
    */
   public boolean collectIfMatches(XmlElement node, LinkedList<AppInfo> out) {
      if (!this.nodeName.equals(node.getName())) {
         return false;
      }
      collect(node, out);
      return true;
   }

   /** Returns the value of the named attribute, or "" when the node has none. */
   private static String attribute(XmlElement node, String name) {
      for (Iterator iterator = node.getAttributes().iterator(); iterator.hasNext(); ) {
         XmlAttribute attr = (XmlAttribute) iterator.next();
         if (name.equals(attr.getName())) {
            return attr.getValue();
         }
      }
      return "";
   }

   /** An empty value counts as 0. */
   private static int number(String value) {
      return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
   }
}

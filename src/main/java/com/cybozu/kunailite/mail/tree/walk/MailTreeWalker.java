/*
 * Walks an XmlElement tree depth-first and feeds each element to a handler chain that writes into
 * a result object. Each public method creates a fresh chain, sets its false value to the result (a
 * list or a MailQuery) and starts the walk at the root. For every element, the walker sets the
 * chain's true value to that element and calls dispatch before descending into the children. A
 * root without children yields an empty result and no walk.
 */
package com.cybozu.kunailite.mail.tree.walk;

import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.model.MailQuery;
import com.cybozu.kunailite.mail.tree.visitors.FullVisitorChain;
import com.cybozu.kunailite.mail.tree.visitors.ListVisitorChain;
import com.cybozu.kunailite.mail.tree.visitors.QueryVisitorChain;

import java.util.LinkedList;
import java.util.List;

public class MailTreeWalker {

    // Hands the element to the chain, then visits its children depth-first.
    private void walkIntoQuery(XmlElement parent, QueryVisitorChain handlers){
	// The root is dispatched too, before any of its children.
	handlers.setTrueValue(parent);
	handlers.dispatch();

	List children = parent.getChildren();
	for(Object o : children){
	    walkIntoQuery((XmlElement)o, handlers);
	}
    }
    
    /**
     * root must be non-null here because getChildren is called on it; listItemsChecked also
     * accepts null.
     */
    public List listItems(XmlElement root){
	List res = new LinkedList();
	if( ! KunaiCommonUtil.isCollectionEmpty(root.getChildren())){
	    ListVisitorChain handlers = new ListVisitorChain();
	    // The chain holds the result list before the walk, so handlers add their items to res,
	    // which is then returned.
	    handlers.setFalseValue(res);
	    walkIntoList(root, handlers);
	}
	return res;
    }
    
    /**
     * Always returns a MailQuery; when the root has no children, its filter and headers stay as
     * the constructor left them.
     */
    public MailQuery buildQuery(XmlElement root){
	MailQuery q = new MailQuery();
	if( ! KunaiCommonUtil.isCollectionEmpty(root.getChildren())){
	    QueryVisitorChain handlers = new QueryVisitorChain();
	    handlers.setFalseValue(q);
	    walkIntoQuery(root, handlers);
	}
	return q;
    }
    
    // Hands the element to the chain, then visits its children depth-first.
    private void walkIntoList(XmlElement parent, ListVisitorChain handlers){
	handlers.setTrueValue(parent);
	handlers.dispatch();

	List children = parent.getChildren();
	for(Object o : children){
	    walkIntoList((XmlElement)o, handlers);
	}
    }
    
    public List listItemsChecked(XmlElement root){
	List res = new LinkedList();
	// A null root or a root without children gives an empty list.
	if(root == null || KunaiCommonUtil.isCollectionEmpty(root.getChildren())){
	    return res;
	}
	FullVisitorChain handlers = new FullVisitorChain();
	handlers.setFalseValue(res);
	walkIntoFullList(root, handlers);
	return res;
    }

    // Hands the element to the chain, then visits its children depth-first.
    private void walkIntoFullList(XmlElement parent, FullVisitorChain handlers){
	handlers.setTrueValue(parent);
	handlers.dispatch();

	List children = parent.getChildren();
	for(Object o : children){
	    walkIntoFullList((XmlElement)o, handlers);
	}

    }    
}

/*
 * Downloads a message attachment through the MessageFileDownload API call and creates the storage
 * handler used for message files.
 */
package com.cybozu.kunailite.message.download;

import android.content.Context;

import com.cybozu.kunailite.app.AppFactory;
import com.cybozu.kunailite.app.AppHandler;
import com.cybozu.kunailite.common.bean.FileItem;
import com.cybozu.kunailite.common.network.service.BaseService;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.message.api.service.MessageApiService;

import helper.ApiParameterWriter;

public class MessageFileDownloader
  implements AppFactory
{
  // Downloads the message attachment and returns the path it is stored under.
  @Override
  public String getTitle(Context context, FileItem fileItem)
  {
    BaseService service = new MessageApiService(context);
    // FileItem fields are reused here: the parent directory serves as content type, the type name
    // as file id and the label as file name.
    String contentType = fileItem.getParentDirectory();
    String fileName = fileItem.getLabel();
    String id = fileItem.getTypeName();
    XmlElement parameters = ApiParameterWriter.createParameter("parameters", "file_id", id);

    XmlElement root = new XmlElement("MessageFileDownload");
    root.addChild(parameters);

    service.setAction("MessageFileDownload");
    // The second URL joins the file id and file name with an underscore.
    service.setUrls(new String[] { contentType, ApiParameterWriter.join(id, "_", fileName) });
    // The call runs before the path is built, so the returned path assumes the download has
    // completed.
    service.executeRequest(root, 0);

    // The returned path comes from the same content type, id and file name used for the request.
    return FileUtils.buildPath(contentType, id, fileName);
  }

  @Override
  public AppHandler createHandler(Context context)
  {
    // Each call gives a new handler bound to the passed context.
    return new FileStorageConfig(this, context);
  }
}

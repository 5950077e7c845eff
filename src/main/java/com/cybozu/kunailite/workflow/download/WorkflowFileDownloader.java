/*
 * Downloads a workflow attachment through WorkflowApiClient and returns the path it was written
 * to. createHandler pairs this factory with WorkflowStorageFactory, which supplies the workflow
 * database and folder name.
 */
package com.cybozu.kunailite.workflow.download;

import android.content.Context;

import com.cybozu.kunailite.app.AppFactory;
import com.cybozu.kunailite.app.AppHandler;
import com.cybozu.kunailite.common.bean.FileItem;
import com.cybozu.kunailite.common.network.service.BaseService;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.workflow.service.WorkflowApiClient;

import helper.ApiParameterWriter;

public class WorkflowFileDownloader implements AppFactory {
  @Override
  public String getTitle(Context context, FileItem fileItem) {
    BaseService service = new WorkflowApiClient(context);
    String destDir = fileItem.getParentDirectory();

    String fileId = fileItem.getLabel();
    String fileName = fileItem.getTypeName();

    // main request
    XmlElement params = ApiParameterWriter.createElement("parameters", "file_id", fileName);
    XmlElement element = new XmlElement("WorkflowFileDownload");
    element.addChild(params);

    // do request
    service.setAction("WorkflowFileDownload");
    // The response is stored under the parent directory with a name built from the type name, "_"
    // and the label, and the returned path is built from the same three values.
    service.setUrls(new String[] {destDir, ApiParameterWriter.concat(fileName, "_", fileId)});
    service.executeRequest(element, 0);

    return FileUtils.buildPath(destDir, fileName, fileId);
  }

  @Override
  public AppHandler createHandler(Context context) {
    return new WorkflowStorageFactory(this, context);
  }
}

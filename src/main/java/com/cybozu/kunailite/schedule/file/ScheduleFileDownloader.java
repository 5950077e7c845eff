/*
 * Downloads a schedule attachment described by a FileItem and returns the local path it is stored
 * under, and supplies the storage handler for schedule files. getTitle builds a
 * ScheduleFileDownload request from the item's fields and runs it through ScheduleEventService.
 * createHandler pairs the downloader with a ScheduleFileStorage.
 */
package com.cybozu.kunailite.schedule.file;

import android.content.Context;

import helper.ApiParameterWriter;

import com.cybozu.kunailite.app.AppFactory;
import com.cybozu.kunailite.app.AppHandler;
import com.cybozu.kunailite.common.bean.FileItem;
import com.cybozu.kunailite.common.network.service.BaseService;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.schedule.service.ScheduleEventService;

public class ScheduleFileDownloader implements AppFactory {

    @Override
    public String getTitle(Context context, FileItem row) {
        BaseService service = new ScheduleEventService(context);

        String rootUrl = row.getParentDirectory();
        String fileId = row.getLabel();

        // The item's type name is used three times: as the file_id parameter, as the first part of
        // the second URL, and as the middle part of the returned path. The label supplies the last
        // part of both.
        String destFileId = row.getTypeName();
        XmlElement fileIdElement = ApiParameterWriter.createElement("parameters",
                "file_id", destFileId);
        XmlElement request = new XmlElement("ScheduleFileDownload");
        request.addChild(fileIdElement);

        service.setAction("ScheduleFileDownload");
        // The same rootUrl, destFileId and fileId also feed buildPath below, so the request target
        // and the returned path come from one set of values.
        service.setUrls(new String[] { rootUrl, ApiParameterWriter.concat(destFileId, "_", fileId) });
        service.executeRequest(request, 0);

        return FileUtils.buildPath(rootUrl, destFileId, fileId);
    }

    @Override
    public AppHandler createHandler(Context context) {
        return new ScheduleFileStorage(this, context);
    }
}

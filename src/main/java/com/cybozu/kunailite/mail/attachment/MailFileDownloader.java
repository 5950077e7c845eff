/*
 * Issues a MailFileDownload request through the mail service and returns a path for the file, and
 * it creates the mail cache handler. getTitle acts only on ExternalFileItem, whose fields it
 * reuses: the parent directory is the URL base, the type name is the item key, the label is the
 * extension and the MIME type is the mail id. It sends a request that carries the file and mail
 * ids, then returns a path built from the base, the key and the extension. Any other item gives
 * null.
 */
package com.cybozu.kunailite.mail.attachment;

import android.content.Context;

import helper.ApiParameterWriter;
import com.cybozu.kunailite.app.AppFactory;
import com.cybozu.kunailite.app.AppHandler;
import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.bean.FileItem;
import com.cybozu.kunailite.common.network.service.BaseService;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.mail.service.MailService;

public class MailFileDownloader implements AppFactory {

    public MailFileDownloader() {
    }

    @Override
    public String getTitle(Context context, FileItem item) {
        BaseService service = new MailService(context);
        if (item instanceof ExternalFileItem) {
            ExternalFileItem extItem = (ExternalFileItem)item;
            String urlBase = extItem.getParentDirectory();
            String action = extItem.getTypeName();
            String extension = extItem.getLabel();
            String mailId = extItem.getMimeType();
            // the file id is the item key without the "<mailId>_" prefix
            String fileId = action.replace(mailId + "_", "");

            // With mail id 12 and key 12_34, the file id becomes 34. replace strips every
            // occurrence of the prefix, not only a leading one.
            XmlElement params = new XmlElement("parameters");
            params.addAttribute("file_id", fileId);
            params.addAttribute("mail_id", mailId);

            XmlElement request = new XmlElement("MailFileDownload");
            request.addChild(params);
            service.setAction("MailFileDownload");
            service.setUrls(new String[] { urlBase, ApiParameterWriter.join(action, "_", extension) });
            // The result of executeRequest is not read, so the path below is returned whatever the
            // request produced.
            service.executeRequest(request, 0);

            String path = FileUtils.buildPath(urlBase, action, extension);
            return path;
        }
        return null;
    }

    @Override
    public AppHandler createHandler(Context context) {
        // Each call builds a new MailCacheStorage bound to the given context.
        AppHandler handler = new MailCacheStorage(MailFileDownloader.this, context);
        return handler;
    }

}

/*
 * Lists the app types, each tied to a fixed numeric id and to one AppFactory instance created when
 * the enum class loads, so every caller of getFactory for a type shares that single instance. Ids
 * are passed in explicitly rather than taken from ordinal(), so reordering the constants does not
 * change what getId returns.
 */
package com.cybozu.kunailite.app;

import com.cybozu.kunailite.browser.BrowserHandler;
import com.cybozu.kunailite.mail.attachment.MailFileDownloader;
import com.cybozu.kunailite.message.download.MessageFileDownloader;
import com.cybozu.kunailite.schedule.file.ScheduleFileDownloader;
import com.cybozu.kunailite.workflow.download.WorkflowFileDownloader;

public enum AppType {

    Message(0, new MessageFileDownloader()),
    Workflow(1, new WorkflowFileDownloader()),
    Browser(2, new BrowserHandler()),
    Mail(3, new MailFileDownloader()),
    Schedule(4, new ScheduleFileDownloader());

    private final int id;
    private final AppFactory factory;

    AppType(int id, AppFactory factory) {
        this.id = id;
        this.factory = factory;
    }

    public AppFactory getFactory() {
        return factory;
    }

    public int getId() {
        return id;
    }
}

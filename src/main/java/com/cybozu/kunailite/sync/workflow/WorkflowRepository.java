/*
 * Keeps the local workflow database in step with the server. Read methods open the workflow
 * database through dbHelper2, build DAOs over it and rethrow any SQLException as a KunaiException.
 * Write paths send a request through WorkflowApiClient and then rewrite local rows. deleteRecords
 * and saveRecords take a database the caller owns, and handleAction runs them in one transaction
 * so each returned petition's rows are dropped before being reinserted. Proxy settings are fetched
 * from the server and completed with user details from the inherited dbHelper database, then
 * written back to the server and the local proxy table. Every acquire of a helper is matched by a
 * release in a finally block.
 */
package com.cybozu.kunailite.sync.workflow;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.ContactInfo;
import com.cybozu.kunailite.common.bean.MailRecord;
import com.cybozu.kunailite.common.bean.NotificationQuery;
import com.cybozu.kunailite.common.bean.TaggedItem;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.constant.EditAction;
import com.cybozu.kunailite.common.database.CheckBoxDao;
import com.cybozu.kunailite.common.database.NotificationDao;
import com.cybozu.kunailite.common.database.PendingDao;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.network.service.BaseService;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.workflow.dao.FolderDao;
import com.cybozu.kunailite.workflow.dao.ItemDao;
import com.cybozu.kunailite.workflow.dao.OperationDao;
import com.cybozu.kunailite.workflow.dao.PetitionDao;
import com.cybozu.kunailite.workflow.dao.PetitionFileDao;
import com.cybozu.kunailite.workflow.dao.ProxyDao;
import com.cybozu.kunailite.workflow.dao.RouteStepDao;
import com.cybozu.kunailite.workflow.dao.RouteStepProcessorDao;
import com.cybozu.kunailite.workflow.dao.SendBackStepDao;
import com.cybozu.kunailite.workflow.enums.OperationType;
import com.cybozu.kunailite.workflow.model.ApprovalStep;
import com.cybozu.kunailite.workflow.model.Petition;
import com.cybozu.kunailite.workflow.model.PetitionFile;
import com.cybozu.kunailite.workflow.model.PetitionItem;
import com.cybozu.kunailite.workflow.model.PetitionOperation;
import com.cybozu.kunailite.workflow.model.PetitionSummary;
import com.cybozu.kunailite.workflow.parser.WorkflowResponseParser;
import com.cybozu.kunailite.workflow.service.WorkflowApiClient;

import helper.ApiParameterWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends DbRepository, which supplies the context and the dbHelper that loadProxies uses for user
 * lookups.
 */
public class WorkflowRepository extends DbRepository {
  /**
   * Workflow database handle from DatabaseManager keyed by AppType.WORKFLOW, separate from the
   * inherited dbHelper; methods acquire it per call and release it in finally.
   */
  private final ReferenceCountedDatabase dbHelper2;

  public WorkflowRepository(Context ctx) {
    super(ctx);

    dbHelper2 = DatabaseManager.getInstance(ctx, AppType.WORKFLOW);
  }

  /**
   * Removes every stored row tied to each petition id from eight tables, with the list's elements
   * cast to String. A null or empty list returns at once. It neither acquires the database nor
   * opens a transaction, so the caller must hold both, as handleAction does.
   */
  public void deleteRecords(List ids, SQLiteDatabase db) {
    if(ids == null || ids.size() < 1) return;

    PetitionDao petitions = new PetitionDao(db);
    FolderDao folders = new FolderDao(db);
    OperationDao operations = new OperationDao(db);
    ItemDao files = new ItemDao(db);
    PetitionFileDao file = new PetitionFileDao(db);
    RouteStepDao steps = new RouteStepDao(db);
    RouteStepProcessorDao processors = new RouteStepProcessorDao(db);
    SendBackStepDao history = new SendBackStepDao(db);

    for (String id : (List<String>) ids) {
      petitions.deleteByPetitionId(id);
      folders.deleteByPetitionId(id);
      operations.deleteByPetitionId(id);
      files.deleteByPetitionId(id);
      file.deleteByPetitionId(id);
      steps.deleteByPetitionId(id);
      processors.deleteByPetitionId(id);
      history.deleteByPetitionId(id);
    }
  }

  /**
   * Returns the route-step processors stored under the given pair of keys. As in the other readers
   * here, an SQLException becomes a KunaiException with code cbmb_database_00001 and the SQL
   * message as detail, and the finally release runs on both paths.
   */
  public List findItems(String id, String parent) throws KunaiException {
    SQLiteDatabase db = dbHelper2.acquire();
    RouteStepProcessorDao processors = new RouteStepProcessorDao(db);
    try {
      return processors.getProcessors(id, parent);
    } catch (SQLException e) {
      KunaiException e1 = new KunaiException(e);
      e1.setCode("cbmb_database_00001");
      e1.setDetail(e.getMessage());
      throw e1;
    }finally {
      dbHelper2.release();
    }
  }

  public List findByIdentifier(String id) throws KunaiException {
    SQLiteDatabase db = dbHelper2.acquire();
    PetitionFileDao file = new PetitionFileDao(db);
    try {
      return file.findByPetitionId(id);
    } catch (SQLException e) {
      KunaiException e1 = new KunaiException(e);
      e1.setCode("cbmb_database_00001");
      e1.setDetail(e.getMessage());
      throw e1;
    }finally {
      dbHelper2.release();
    }
  }

  public List findRoutes(String id) throws KunaiException {
    SQLiteDatabase db = dbHelper2.acquire();
    OperationDao operations = new OperationDao(db);
    try {
      return operations.findByPetitionId(id);
    } catch (SQLException e) {
      KunaiException e1 = new KunaiException(e);
      e1.setCode("cbmb_database_00001");
      e1.setDetail(e.getMessage());
      throw e1;
    }finally {
      dbHelper2.release();
    }
  }

  /**
   * Returns PetitionDao.getPetitionsByFolderType for the id, not route-step rows.
   */
  public List findSteps(String id) throws KunaiException {
    SQLiteDatabase db = dbHelper2.acquire();
    PetitionDao petitions = new PetitionDao(db);
    try {
      return petitions.getPetitionsByFolderType(id);
    } catch (SQLException e) {
      KunaiException e1 = new KunaiException(e);
      e1.setCode("cbmb_database_00001");
      e1.setDetail(e.getMessage());
      throw e1;
    }finally {
      dbHelper2.release();
    }
  }

  /**
   * Returns null when no petition has the id. Otherwise it attaches the ItemDao rows with setFiles
   * and the route steps with their processors with setItems. findHandlesWithDetails acquires and
   * releases dbHelper2 on its own while this method still holds it, so the two acquisitions nest
   * inside the outer release.
   */
  public Petition getApplication(String id) throws KunaiException {
    SQLiteDatabase db = dbHelper2.acquire();
    PetitionDao petitions = new PetitionDao(db);
    ItemDao items = new ItemDao(db);
    try {
      Petition p = petitions.getPetitionById(id);
      if (p != null) {
        List<PetitionItem> itemList = items.findByPetitionId(id);
        p.setFiles(itemList);

        List itemHandles = findHandlesWithDetails(id);
        p.setItems(itemHandles);
      }
      return p;
    } catch (SQLException e) {
      KunaiException e1 = new KunaiException(e);
      e1.setCode("cbmb_database_00001");
      e1.setDetail(e.getMessage());
      throw e1;
    }finally {
      dbHelper2.release();
    }
  }

  public List findHistory(String id) throws KunaiException {
    SQLiteDatabase db = dbHelper2.acquire();
    SendBackStepDao history = new SendBackStepDao(db);
    try {
      return history.getSendBackSteps(id);
    } catch (SQLException e) {
      KunaiException e1 = new KunaiException(e);
      e1.setCode("cbmb_database_00001");
      e1.setDetail(e.getMessage());
      throw e1;
    }finally {
      dbHelper2.release();
    }
  }

  /**
   * Builds a petition's route: each ApprovalStep from RouteStepDao gets the processors found by
   * its code and title, attached with setSteps. The result is an empty list, not null, when no
   * steps are stored.
   */
  public List findHandlesWithDetails(String id) throws KunaiException {
    SQLiteDatabase db = dbHelper2.acquire();
    RouteStepProcessorDao processors = new RouteStepProcessorDao(db);
    RouteStepDao steps = new RouteStepDao(db);
    try {

      List<ApprovalStep> stepList = steps.getRouteSteps(id);
      ArrayList handleList = new ArrayList();

      if (stepList != null) {
        for (ApprovalStep step : stepList) {

          List processorList = processors.getProcessors(step.getCode(),
              step.getTitle());
          step.setSteps(processorList);

          handleList.add(step);
        }
      }

      return handleList;
    } catch (SQLException e) {
      KunaiException e1 = new KunaiException(e);
      e1.setCode("cbmb_database_00001");
      e1.setDetail(e.getMessage());
      throw e1;
    }finally {
      dbHelper2.release();
    }
  }

  /**
   * Lists petitions in the order PetitionDao.getPetitionsByUrgency returns them.
   */
  public List getAllApplications() throws KunaiException {
    SQLiteDatabase db = dbHelper2.acquire();
    PetitionDao petitions = new PetitionDao(db);
    try {
      return petitions.getPetitionsByUrgency();
    } catch (SQLException e) {
      KunaiException e1 = new KunaiException(e);
      e1.setCode("cbmb_database_00001");
      e1.setDetail(e.getMessage());
      throw e1;
    }finally {
      dbHelper2.release();
    }
  }

  /**
   * Inserts each petition and its children through the given database without managing a
   * transaction. For each petition the order is: petition row, send-back steps, folders,
   * operations, items with their files, then route steps with processors. Null or empty input does
   * nothing.
   */
  public void saveRecords(List applications, SQLiteDatabase db) {
    if(applications == null || applications.size() == 0) return;

    PetitionDao petitions = new PetitionDao(db);
    SendBackStepDao history = new SendBackStepDao(db);

    for (Petition p : (List<Petition>) applications) {
      petitions.add2(p);

      // Send-back step rows come from getFolderTypes, and the folder rows below come from
      // getComments.
      history.addAll(p.getFolderTypes());

      // save folders
      List folders = p.getComments();
      FolderDao folder = new FolderDao(db);
      folder.addAll(folders);

      // save operations
      List<PetitionOperation> operations = p.getOperations();
      OperationDao operation = new OperationDao(db);
      operation.addAll(operations);

      // save files
      List<PetitionItem> files = p.getFiles();
      ItemDao files2 = new ItemDao(db);

      if(!KunaiCommonUtil.isCollectionEmpty(files)) {
        for (PetitionItem file : files) {

          if (file == null) continue;

          int type = file.getType();
          // The row id returned here links the item's child files below, so the item must be
          // inserted before its children.
          long rowId = files2.insert(file);

          // Only items of type 1 carry child PetitionFile entries; any other type is stored as a
          // single ItemDao row.
          if (type == 1) {
            List<PetitionFile> fileList = file.getChildren();
            if(!KunaiCommonUtil.isCollectionEmpty(fileList)) {
              for (PetitionFile currentFile : fileList) {

                if (currentFile == null) continue;

                // Each child points back to its parent by that row id; for example, an item
                // inserted as row 42 gives every child itemId 42.
                currentFile.setItemId(rowId);
                PetitionFileDao f = new PetitionFileDao(db);
                f.add2(currentFile);
              }
            }
          }
        }
      }

      List<ApprovalStep> steps = p.getItems();

      if(!KunaiCommonUtil.isCollectionEmpty(steps)) {
        for (ApprovalStep step : steps) {

          // Null steps are skipped. Each step row is written before its processors, and a step
          // with no processors never touches the processor table.
          if (step == null) continue;

          RouteStepDao r = new RouteStepDao(db);
          r.insertRouteStep(step);

          List processors = step.getSteps();

          if(!KunaiCommonUtil.isCollectionEmpty(processors)) {
            RouteStepProcessorDao p2 = new RouteStepProcessorDao(db);
            p2.addAll(processors);
          }
        }
      }
    }
  }

  /**
   * Empties the eleven workflow tables one at a time, including proxies, notifications and pending
   * rows, with no surrounding transaction. An SQLException partway through leaves the tables
   * cleared so far empty and the rest as they were.
   */
  public void resetDatabase() throws KunaiException {
    SQLiteDatabase db = dbHelper2.acquire();
    try {

      PetitionFileDao file = new PetitionFileDao(db);
      file.clear();

      FolderDao f2 = new FolderDao(db);
      f2.clear();

      ItemDao items = new ItemDao(db);
      items.clear();

      OperationDao operations = new OperationDao(db);
      operations.clear();

      PetitionDao petitions = new PetitionDao(db);
      petitions.clear();

      RouteStepProcessorDao processors = new RouteStepProcessorDao(db);
      processors.clear();

      ProxyDao proxies = new ProxyDao(db);
      proxies.clear();

      RouteStepDao s = new RouteStepDao(db);
      s.clear();

      SendBackStepDao history = new SendBackStepDao(db);
      history.clear();

      NotificationDao notifications = new NotificationDao(db);
      notifications.clear();

      PendingDao pending = new PendingDao(db);
      pending.clear();

    } catch (SQLException e) {
      KunaiException e1 = new KunaiException(e);
      e1.setCode("cbmb_database_00001");
      e1.setDetail(e.getMessage());
      throw e1;
    }finally {
      dbHelper2.release();
    }
  }

  /**
   * Hands the reset to RecordSyncRepository for AppType.WORKFLOW, using the inherited context
   * rather than dbHelper2.
   */
  public void refreshDatabase() {
    RecordSyncRepository recordSyncRepository = new RecordSyncRepository(context, AppType.WORKFLOW);
    recordSyncRepository.resetDatabase();
  }

  public boolean isProxyModifyEnabled() {
    return h.a("kunai_preferences", "modify_proxies", false, context);
  }

  /**
   * Reports whether PetitionFileDao holds any row for the petition id; listWorkflows uses this to
   * set each petition's editable flag.
   */
  public boolean hasApplication(String id) throws KunaiException {
    SQLiteDatabase db = dbHelper2.acquire();
    PetitionFileDao file = new PetitionFileDao(db);
    try {
      return file.existsByPetitionId(id);
    } catch (SQLException e) {
      KunaiException e1 = new KunaiException(e);
      e1.setCode("cbmb_database_00001");
      e1.setDetail(e.getMessage());
      throw e1;
    }finally {
      dbHelper2.release();
    }
  }

  public int countApplications() throws KunaiException {
    SQLiteDatabase db = dbHelper2.acquire();
    PetitionDao p = new PetitionDao(db);
    try {
      return p.countInboxPetitions();
    } catch (SQLException e) {
      KunaiException e1 = new KunaiException(e);
      e1.setCode("cbmb_database_00001");
      e1.setDetail(e.getMessage());
      throw e1;
    }finally {
      dbHelper2.release();
    }
  }

  /**
   * Fetches proxies from the server, then fills in details from the user store behind the
   * inherited dbHelper. Each proxy's title serves as a user id. The first user whose first name
   * equals it supplies the proxy's status (last name) and label (website). Proxies with no
   * matching user keep their server values. A null or empty server list is returned without
   * opening the database.
   */
  public List loadProxies() throws KunaiException {
    WorkflowApiClient api = new WorkflowApiClient(context);
    List<PetitionSummary> proxies = api.getProxies();
    if(!KunaiCommonUtil.isCollectionEmpty(proxies)) {

      // Sized to the proxy count and filled in iteration order; for example, three proxies fill
      // userIds[0] to userIds[2].
      String userIds[] = new String[proxies.size()];
      int i = 0;

      for(PetitionSummary proxy : proxies) {
        userIds[i++] = proxy.getTitle();
      }

      SQLiteDatabase db = dbHelper.acquire();
      CheckBoxDao checkboxes = new CheckBoxDao(db);
      try {
        List<ContactInfo> users = checkboxes.getUserDetailsByIds(userIds);

        if(!KunaiCommonUtil.isCollectionEmpty(users)) {
          for(PetitionSummary proxy : proxies) {
            for(ContactInfo user : users) {
              if(proxy.getTitle().equals(user.getFirstName())) {
                proxy.setStatus(user.getLastName());
                proxy.setLabel(user.getWebsite());
                break;
              }
            }
          }
        }
      } catch (SQLException e) {
        KunaiException e1 = new KunaiException(e);
        e1.setCode("cbmb_database_00001");
        e1.setDetail(e.getMessage());
        throw e1;
      }finally {
        dbHelper.release();
      }
    }
    return proxies;
  }

  /**
   * Sends the whole proxy list for the user stored in SettingsCache under userId as one
   * WorkflowSetProxies request, then mirrors it into the local proxy table. Nothing local changes
   * before the request call returns, so if that call throws, the table is left as it was.
   */
  public void updateProxies(List proxies) throws KunaiException {
    BaseService api = new WorkflowApiClient(context);
    String userId = (String)SettingsCache.settings.get("userId");

    XmlElement paramuration = new XmlElement("parameters");

    XmlElement paramProxies = new XmlElement("proxies ");
    paramProxies.addAttribute("xmls", "");
    paramuration.addChild(paramProxies);

    XmlElement paramUserProxy = new XmlElement("user_proxy ");
    paramUserProxy.addAttribute("user_id", userId);
    paramProxies.addChild(paramUserProxy);

    // Index 1 is written as an approver proxy and every other index as an applicant proxy, each
    // nested under the single user_proxy element.
    if(!KunaiCommonUtil.isCollectionEmpty(proxies)) {
      for(Object proxy : proxies) {
        PetitionSummary p = (PetitionSummary)proxy;

        if(p.getIndex() == 1) { // 1:承認代理人
          XmlElement proxyApprover = new XmlElement("proxy_approver");
          proxyApprover.addAttribute("approver_id", p.getTitle());
          paramUserProxy.addChild(proxyApprover);
        }else { // 申請代理人
          XmlElement p4 = new XmlElement("proxy_applicant");
          p4.addAttribute("applicant_id", p.getTitle());
          paramUserProxy.addChild(p4);
        }
      }
    }

    XmlElement main = new XmlElement("WorkflowSetProxies");
    main.addChild(paramuration);

    api.setAction("WorkflowSetProxies");
    h.b(api.executeRequest(main, 0));

    SQLiteDatabase db = dbHelper2.acquire();
    ProxyDao proxyList = new ProxyDao(db);
    try {
      // Clear and addAll share one transaction, so an SQLException rolls back to the previous
      // rows. An empty list leaves the table empty after the commit.
      db.beginTransaction();

      proxyList.clear();

      if(!KunaiCommonUtil.isCollectionEmpty(proxies)) {
        proxyList.addAll(proxies);
      }
      db.setTransactionSuccessful();
    } catch (SQLException e) {
      KunaiException e1 = new KunaiException(e);
      e1.setCode("cbmb_database_00001");
      e1.setDetail(e.getMessage());
      throw e1;
    }finally {
      db.endTransaction();
      dbHelper2.release();
    }
  }

  /**
   * Sends one operation on one petition, then replaces the local copies of the petitions the
   * response returns. If control is null, its type is negative, or h.e(petitionId) is true, the
   * parameters element stays empty, but the request is still sent and its response still
   * processed.
   */
  public void handleAction(PetitionOperation control) throws KunaiException {
    BaseService api = new WorkflowApiClient(context);
    XmlElement paramnList = new XmlElement("parameters");

    if (control != null) {
      String petitionId = control.getPetitionId();
      String stepId = control.getId();
      String comment = control.getUser();
      int operationType = control.getOperationType();

      if(operationType > -1 && !h.e(petitionId)) {
        XmlElement parameters = ApiParameterWriter.createElement("handle", "application_id", petitionId);

        OperationType operationOpened = OperationType.ACKNOWLEDGE;

        // Every operation except ACKNOWLEDGE carries the comment attribute, whose value comes from
        // control.getUser().
        if(operationType != operationOpened.ordinal()) {
          parameters.addAttribute("comment", comment);
        }

        XmlElement element = new XmlElement("operation");

        // operation type
        String name = OperationType.values()[operationType].name();
        XmlElement operation =  new XmlElement(name.toLowerCase());

        OperationType operationSentBack = OperationType.SENT_BACK;

        // Type 0 targets a step. When h.e(stepId) is false, a step element with step_id is added.
        // Otherwise an applicant element is added and the operation text becomes
        // control.getComment(). Any other type sends its number as text; for example, type 3 sends
        // "3".
        if(operationType == 0) {
          XmlElement step = null;
          if(!h.e(stepId)) {
            step = ApiParameterWriter.createElement("step", "step_id", stepId);
          }else {
            step = new XmlElement("applicant");
            operation.setText(control.getComment());
          }
          operation.addChild(step);
        }else {
          operation.setText(operationType + "");
        }
        element.addChild(operation);
        parameters.addChild(element);

        paramnList.addChild(parameters);
      }
    }

    XmlElement main = new XmlElement("WorkflowHandleApplications");
    main.addChild(paramnList);

    api.setAction("WorkflowHandleApplications");
    XmlElement response = h.b(api.executeRequest(main, 0));

    WorkflowResponseParser parser = new WorkflowResponseParser();
    List workflowItems = parser.parseApplications(response);
    if(!KunaiCommonUtil.isCollectionEmpty(workflowItems)) {
      SQLiteDatabase db = dbHelper2.acquire();
      // Ids are gathered first so deleteRecords can drop every row of the returned petitions
      // before saveRecords reinserts them. Both run in one transaction that commits only if
      // neither throws.
      List ids = new ArrayList();
      for (Object workflowItem : workflowItems) {
        ids.add(((Petition)workflowItem).getId());
      }
      try {
        db.beginTransaction();
        deleteRecords(ids, db);

        saveRecords(workflowItems, db);

        db.setTransactionSuccessful();
      } catch (SQLException e) {
        KunaiException e1 = new KunaiException(e);
        e1.setCode("cbmb_database_00001");
        e1.setDetail(e.getMessage());
        throw e1;
      }finally {
        db.endTransaction();
        dbHelper2.release();
      }
    }
  }

  public List listByRange(long since, long until) throws KunaiException {
    SQLiteDatabase db = dbHelper2.acquire();
    PetitionDao petitions = new PetitionDao(db);
    try {
      return petitions.getPetitionsAppliedBetween(since, until);
    } catch (SQLException e) {
      KunaiException e1 = new KunaiException(e);
      e1.setCode("cbmb_database_00001");
      e1.setDetail(e.getMessage());
      throw e1;
    }finally {
      dbHelper2.release();
    }
  }

  /**
   * Returns true only when a version entry whose name equals the petition id has a count equal to
   * the ordinal of EditAction.REMOVE or EditAction.MODIFY. The entries come from a server call
   * chosen by the petition's first locally stored folder type. A null control, a petition id for
   * which h.e is true, a null petition or no stored folder types all give false.
   */
  public boolean hasProxyPermission(PetitionOperation control) throws KunaiException {

    boolean canProxy = false;
    List timestamps = null;

    if (control != null) {

      String id = control.getPetitionId();

      if(!h.e(id)) {
        Petition p = control.getPetition();
        List folders = null;

        SQLiteDatabase db = dbHelper2.acquire();

        try {
          FolderDao folderList = new FolderDao(db);
          folders = folderList.findFolderTypes(id);
        } catch (SQLException e) {
          KunaiException e1 = new KunaiException(e);
          e1.setCode("cbmb_database_00001");
          e1.setDetail(e.getMessage());
          throw e1;
        }finally {
          dbHelper2.release();
        }

        if(p != null && !KunaiCommonUtil.isCollectionEmpty(folders)) {

          List<TaggedItem> modifications = new ArrayList<TaggedItem>();
          // A single TaggedItem carries the petition id and its route name as the entry sent with
          // the version request.
          TaggedItem currentModification = new TaggedItem();
          currentModification.setEntryId(id);
          currentModification.setEntryKey(p.getRouteName());
          modifications.add(currentModification);

          WorkflowApiClient api = new WorkflowApiClient(context);
          // The cutoff is syncWorkFlowPeriod days from today as formatted by KunaiCommonUtil; a
          // missing or non-numeric setting makes parseInt throw NumberFormatException.
          String limit = KunaiCommonUtil.formatDaysFromToday(Integer.parseInt((String)SettingsCache.settings.get("syncWorkFlowPeriod")));

          // the first folder type decides which version list is requested
          switch((Integer)folders.get(0)) {
            case 2:
              timestamps = api.getReceivedApplicationVersions(limit, null, modifications);
              break;
            case 0:
              timestamps = api.getUnprocessedApplicationVersions(limit, null, modifications);
              break;
            case 1:
              timestamps = api.getSentApplicationVersions(limit, null, modifications);
              break;
            // Any other folder type skips the server and checks the local entry list itself.
            default:
              timestamps = modifications;
              break;
          }
        }
      }
    }

    if(!KunaiCommonUtil.isCollectionEmpty(timestamps)) {
      for(Object timestamp : timestamps) {
        TaggedItem current = (TaggedItem)timestamp;
        if(control.getPetitionId().equals(current.getName())) {
          if(current.getCount() == EditAction.REMOVE.ordinal() || current.getCount() == EditAction.MODIFY.ordinal()) {
            canProxy = true;
            break;
          }
        }
      }
    }
    return canProxy;
  }

  /**
   * Builds notification entries for the petitions whose ids NotificationDao lists for start and
   * end. Ids with no stored petition are skipped. Each found petition is marked editable from
   * hasApplication, which acquires dbHelper2 again in a nested call. The result is null, not an
   * empty list, when no petition is found.
   */
  public List listWorkflows(long start, long end) throws KunaiException {
    SQLiteDatabase db = dbHelper2.acquire();
    try {
      List itemNumbers = new NotificationDao(db).listItemIds(start, end);
      ArrayList items = new ArrayList();
      PetitionDao petitions = new PetitionDao(db);
      if(!KunaiCommonUtil.isCollectionEmpty(itemNumbers)) {
        for(Object itemNumber : itemNumbers) {
          Petition p = petitions.getPetitionById((String)itemNumber);
          if(p != null) {
            p.setEditable(hasApplication((String)itemNumber));
            items.add(p);
          }
        }
      }
      List notifications = null;
      if(!KunaiCommonUtil.isCollectionEmpty(items)) {
        notifications = new ArrayList();
        for(Object item : items) {
          Petition current = (Petition)item;
          // Each MailRecord field carries a petition value: title holds the id, bcc the form name,
          // subject the applicant name, date the WORKFLOW prefix, folder the applicant code,
          // messageId the creation time, and from the constant "1".
          NotificationQuery n = new NotificationQuery();
          MailRecord m = new MailRecord();
          m.setTitle(current.getId());
          m.setBcc(current.getFormName());
          m.setSubject(current.getApplicantName());
          m.setDate(AppType.WORKFLOW.getPrefix());
          m.setFolder(current.getApplicant().getCode());
          m.setMessageId(String.valueOf(current.getCreatedAt()));
          m.setFrom("" + 1);
          n.setData(current);
          n.setItem(m);
          notifications.add(n);
        }
      }
      return notifications;
    } catch (SQLException e) {
      KunaiException e1 = new KunaiException(e);
      e1.setCode("cbmb_database_00001");
      e1.setDetail(e.getMessage());
      throw e1;
    }finally {
      dbHelper2.release();
    }
  }
}

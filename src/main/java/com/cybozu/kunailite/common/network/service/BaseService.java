/*
 * Base class for SOAP calls: it collects credentials, connection settings and a 24-hour validity
 * window, copies them into a RemoteSoapClient and a SoapMessage, and sends the request. Subclasses
 * set action (and, where needed, serviceName and urls) before calling executeRequest, sendRequest
 * or executeWithMemoryCheck. executeRequest can also store server identity from the response
 * header in shared preferences. Failures surface as KunaiException, thrown unchecked through
 * rethrow.
 */
package com.cybozu.kunailite.common.network.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.common.bean.TextInfo;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.notification.parse.NotificationParser;
import com.cybozu.kunailite.common.remote.soap.RemoteSoapClient;
import com.cybozu.kunailite.common.soap.SoapMessage;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.io.IOException;

/*
 * 后台服务基类
 */
public abstract class BaseService
{
    protected String loginName;
    
    protected String action;
    protected String serviceName;
    protected int connectionMode;
    protected String deviceId;
    protected String deviceName;

    protected String product;
    protected String startDate;
    protected String endDate;

    protected Context context;
    /**
     * Used only when profileMode is false; in profile mode getPassword reads the cached settings
     * on each call instead.
     */
    private String password;
    protected int selfAuth;
    protected int basicAuth;
    protected String authUser;
    protected String authPassword;

    /**
     * True only for the SettingsCache-based constructor.
     */
    private boolean profileMode;
    protected int clientCertEnabled;
    protected String pfxFile;
    protected String pfxPassword;
    
    /**
     * When urls is non-empty, executeRequest returns a null body result instead of throwing.
     */
    protected String[] urls;

    protected String endpoint;
    
    /**
     * Explicit-values constructor; serviceName and action stay null until set, and the password is
     * kept in this object.
     */
    public BaseService(String loginName,String password, int connectionMode,
            int basicAuth,int selfAuth, int clientCertEnabled,
            String authUser, String authPassword, String pfxFile, String pfxPassword, String endpoint,
            Context context)
    {
        this.loginName = loginName;
        this.password = password;
        this.connectionMode = connectionMode;
        
        this.selfAuth = selfAuth;
        this.basicAuth = basicAuth;
        this.authUser = authUser;
        this.authPassword = authPassword;
        this.clientCertEnabled = clientCertEnabled;

        this.pfxFile = pfxFile;
        this.pfxPassword = pfxPassword;

        this.context = context;
        this.deviceId = KunaiCommonUtil.getImei(context);
        this.deviceName = KunaiCommonUtil.getPhone(context);
        this.product = AppInfo.getInstance(context).getVersionName();

        startDate = KunaiCommonUtil.formatWithOffset(System.currentTimeMillis(),
                "yyyy-MM-dd'T'HH:mm:ss'Z'");
        // 3600000 * 24 = 86,400,000 ms, which fits in an int before it is added to the long time,
        // so endDate is exactly one day after startDate.
        endDate = KunaiCommonUtil.formatWithOffset(System.currentTimeMillis()
                + 3600000 * 24, "yyyy-MM-dd'T'HH:mm:ss'Z'");
        
        this.endpoint = endpoint;

        profileMode = false;
    }

    /**
     * The argument is used only to look up endpoint in SettingsCache.services; the serviceName
     * field itself is left unset.
     */
    public BaseService(Context context,String serviceName)
    {
        // Has to run before the static settings maps are read below.
        SettingsCache.ensureLoaded(context);
        
        
        this.loginName = (String)SettingsCache.settings.get("login_name");
        // Integer.parseInt throws NumberFormatException if this setting is missing or not numeric;
        // isBasicAuth and isSelfAuth below are parsed the same way.
        this.connectionMode = Integer.parseInt(
                (String)SettingsCache.settings.get("connectionMode"));
        

        startDate = KunaiCommonUtil.formatWithOffset(System.currentTimeMillis(),
                "yyyy-MM-dd'T'HH:mm:ss'Z'");
        endDate = KunaiCommonUtil.formatWithOffset(System.currentTimeMillis()
                + 3600000 * 24, "yyyy-MM-dd'T'HH:mm:ss'Z'");

        this.basicAuth = Integer.parseInt((String)SettingsCache.authSettings
                .get("isBasicAuth"));
        this.selfAuth = Integer.parseInt((String)SettingsCache.authSettings
                .get("isSelfAuth"));
        this.authUser = (String)SettingsCache.authSettings.get("authUser");
        this.authPassword = (String)SettingsCache.authSettings.get("authPassword");

        this.clientCertEnabled = h.a("PROFILE_IS_CLIENT_CERT", 0, context);
        this.pfxFile = h.a("PROFILE_PFX_FILE", "", context);
        this.pfxPassword = h.a("PROFILE_PFX_PASSWORD", "", context);

        this.context = context;
        this.deviceId = KunaiCommonUtil.getImei(context);
        this.deviceName = KunaiCommonUtil.getPhone(context);
        this.product = AppInfo.getInstance(context).getVersionName();

        this.endpoint = (String) SettingsCache.services.get(serviceName);

        profileMode = true;
    }

    /**
     * Copies this object's settings into the client and the request headers in one place, so all
     * three send paths configure requests the same way.
     */
    protected void configureRequest(RemoteSoapClient client, SoapMessage request, XmlElement body)
    {
    	client.setConnectTimeout(clientCertEnabled);
    	client.setClientId(pfxFile);
    	client.setDeviceId(pfxPassword);
    	
    	client.setAuthType(basicAuth);
    	client.setReadTimeout(selfAuth);
    	
        client.setBasicUser(authUser);
        client.setBasicPassword(authPassword);

        client.setConnectionMode(connectionMode);
    	// Only connection mode 2 passes deviceId and deviceName to the client.
    	if(connectionMode == 2){
    		client.setLoginName(deviceId);
            client.setPassword(deviceName);
    	}
    	
        client.setAppVersion(product);


        request.setUsername(loginName);
        request.setPassword(getPassword());

        request.setCreated(startDate);
        request.setExpires(endDate);
        request.setService(serviceName);
        
        request.setBody(body);
    }

    /**
     * In profile mode the password is read anew on each request, so a change in SettingsCache
     * shows up in the next call.
     */
    protected String getPassword()
    {
        return (String)(profileMode ? SettingsCache.settings.get("password") : password);
    }
    
    public void setAction(String action){
    	this.action=action;
    }

    /**
     * The array is cloned, so later changes to the caller's array do not affect requests; a null
     * argument throws.
     */
    public void setUrls(String[] urls)
    {
        this.urls = (String[]) urls.clone();
    }
    
    /**
     * action must already be set, because the SoapMessage is built from it. Mode 0 returns the
     * body result only; nonzero modes first parse server info from the response header.
     */
    public XmlElement executeRequest(XmlElement body, int mode)
    {
    	SoapMessage message = null;

		XmlElement result = null;

        RemoteSoapClient client = new RemoteSoapClient(context,endpoint);
		
        message = new SoapMessage(action);

        configureRequest(client, message, body);
        
        client.send(action, message,urls);

        XmlElement headerResult = null;

        TextInfo serverInfo = null;

        // mode 0 ignores the response header, mode 2 stores the server info as temporary login info
        if(mode!=0){
        	headerResult=(XmlElement)message.getHeader();
        	NotificationParser np = new NotificationParser();
        	serverInfo = np.parseServerInfo(headerResult);
        	// Mode 2 writes into kunai_login_info_temp, using empty strings when no server info
        	// was found.
        	if(mode==2)
        	{
        		h.c("kunai_login_info_temp", "product", serverInfo!=null?serverInfo.getTitle():"", context);
        		h.c("kunai_login_info_temp", "version", serverInfo!=null?serverInfo.getSummary():"", context);
        	}else {
        		
        		// Other nonzero modes store vendor, product, version and apiversion in
        		// kunai_system_setting, or remove all four keys when no server info was parsed, so
        		// stale values never remain.
        		if(serverInfo!=null)
        		{
        			SharedPreferences.Editor editor = context.getSharedPreferences("kunai_system_setting", 0)
        		    .edit();
        			editor.putString("vendor", serverInfo.getName());
        			editor.putString("product", serverInfo.getTitle());
        			editor.putString("version", serverInfo.getSummary());
        			editor.putString("apiversion", serverInfo.getNote());
        			
        			editor.commit();
        		}else{
        			SharedPreferences.Editor editor = context.getSharedPreferences("kunai_system_setting", 0)
        		    .edit();
        			editor.remove("vendor");
        			editor.remove("product");
        			editor.remove("version");
        			editor.remove("apiversion");
        			
        			editor.commit();
        		}
        		
        		h.c(context
        				);
        	}
        	
        }
        
		// With body result null: urls empty means a KunaiException is thrown; urls non-empty means
		// null is returned.
		if (message.getBodyResult() != null||!KunaiCommonUtil.isStringArrayEmpty(urls))
		{

			result = (XmlElement) message.getBodyResult();
		}    
		else
		{
			throw rethrow(new KunaiException(new IOException(
					"can't find response body")));
		}

		return result;
    	
    }
    
    /**
     * Sends as GET with no body, and the response is not read or returned.
     */
    public void sendRequest(String url)
    {
    	SoapMessage message = null;

        RemoteSoapClient client = new RemoteSoapClient(context,url);
		
        message = new SoapMessage(action);
        client.setUseGetMethod(true);
       configureRequest(client, message, null);       
        client.send(action, message,urls);
        
        
    }
    /**
     * Uses sendCompressed and ignores urls; a missing body result always throws.
     */
    public XmlElement executeWithMemoryCheck(XmlElement body)
    {
        // A 600 x 500 ARGB_8888 bitmap takes 600 * 500 * 4 = 1,200,000 bytes. It is held for the
        // whole request and, once allocated, always recycled in finally.
        Bitmap b = null;

        try
        {
            b = Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888);
            SoapMessage message = new SoapMessage(action);

            RemoteSoapClient client = new RemoteSoapClient(context,endpoint);

            configureRequest(client, message, body);
            
            client.sendCompressed(action, message);

            if (message.getBodyResult() != null)
            {

                return (XmlElement) message.getBodyResult();
            }
            else
            {
                throw rethrow(new KunaiException(new IOException("can't find response body")));
            }
        }
        catch (OutOfMemoryError e)
        {
            // An OutOfMemoryError during the check or the request is reported as a KunaiException with code
            // mobile_memory_has_limit.
            KunaiException ke = new KunaiException(e);
            ke.setCode("mobile_memory_has_limit");

            throw rethrow(ke);
        }
        finally
        {
            if (b != null)
            {
                b.recycle();
            }
            // The garbage collector is requested after every call, including calls that succeed.
            Runtime.getRuntime().gc();
        }

    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked, so the original throwable is thrown unchanged; callers write
        // "throw rethrow(...)" only so the compiler sees that the statement does not complete.
        throw (T) thrown;
    }

}

/*
 * Posts form data through CommentClient in the background and applies the outcome to the owning
 * BrowserFragment's web view. doInBackground stores the response and returns any KunaiException.
 * handleResult then either follows the form's RedirectURL and calls the owner's dismissPopup, or
 * shows a dialog built from the error fields of the parsed response. Both onCancelled variants and
 * handleResult set owner.asyncTask back to null.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;

import com.cybozu.kunailite.comment.CommentClient;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * フォームからデータを送信する非同期処理
 */
class UrlSubmitTask extends ActivityTask
{
  /**
   * コンストラクタ.
   *
   * @param activity
   *          Activity
   */
  @SuppressWarnings( "rawtypes" )
  public UrlSubmitTask(final BrowserFragment type, final Activity activity,Map params,String action,List values )
  {
    super( activity, true );
    this.owner = type;
    setShowErrorDialog( false );
    setShowDialog( true );
    this.params = params;
    this.action = action;
    this.values = values;
  }

  /**
   * バックグランドで実行するタスク.
   *
   * @param dat
   *          Object
   *
   * @return KunaiException
   */
  @Override
  protected Object doInBackground( final Object[] dat )
  {
    // Returns null on success; response stays unset when postComment throws.
    KunaiException exception = null;
    try
    {
      response = CommentClient.postComment( activity.getApplicationContext(), params, action, values );
    }
    catch( final KunaiException e )
    {
      exception = e;
    }
    return exception;
  }

  @Override
  protected void onCancelled( Object result )
  {
    final KunaiException exception = (KunaiException) result;

    // Cancellation also clears the owner's task reference, so it does not keep pointing at a
    // finished task.
    owner.asyncTask = null;
    super.onCancelled(exception);
  }

  @Override
  protected void onPostExecute( Object result )
  {
    handleResult( (KunaiException) result );
  }

  @Override
  protected void onCancelled()
  {
    owner.asyncTask = null;
    super.onCancelled();
  }

  @Override
  protected void handleResult( final KunaiException exception )
  {
    super.handleResult( exception );
    if( isSucceeded() )
    {
      @SuppressWarnings( "unchecked" )
      HashMap<String, String> resultMap = (HashMap<String, String>) CommentClient.parseResponse(activity, response);
      String status = resultMap.get( "status" );
      // A status of "0" counts as success. The form's RedirectURL, if present, is then reloaded
      // when it already matches the current page and loaded otherwise.
      if( androidx.core.app.h.e( response ) || ("0").equals(status))
      {
        final String successRedirectURL = (String)params.get( "RedirectURL" );
        if(!androidx.core.app.h.e( successRedirectURL ) && owner.webView!=null)
        {
          String url = owner.webView.getUrl();
          if(successRedirectURL.equals( url ))
          {
            owner.webView.reload();
          }
          else
          {
            owner.webView.loadUrl( successRedirectURL );
          }
        }
        owner.dismissPopup();
      }
      else
      {
        // The dialog takes its fields from the response keys code, diagnosis, cause and
        // counter_measure.
        KunaiException code = new KunaiException();
        code.setCode( resultMap.get( "code" ));
        code.setDescription( resultMap.get( "diagnosis" ) );
        code.setReason( resultMap.get( "cause" ) );
        code.setSuggestion( resultMap.get( "counter_measure" ) );
        code.buildErrorDialog( activity ).show();
      }
    }

    // タスクを破棄
    owner.asyncTask = null;
  }

  @Override
  protected void onError( final KunaiException e )
  {
    // Passes the inherited showErrorDialog flag through to KunaiCommonUtil.showKunaiException.
    KunaiCommonUtil.showKunaiException( activity, e, showErrorDialog );
  }

  // ------------------------------------------------------------

  private Map params;
  
  private String action;
  
  private List values;

  private String response;

  final BrowserFragment owner;
}

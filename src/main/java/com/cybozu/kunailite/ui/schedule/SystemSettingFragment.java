/*
 * Builds the personal settings screen: rows that open other activities or web pages, the user's
 * display name and app version, and a list of modules from ModuleMenuStore. onActivityCreated
 * binds the rows and sets which are visible, then loads the modules with getItemSpacing and draws
 * them with dismissPopup. onReturnToPage repeats that pair and updates the badge, and onResume
 * rechecks the notification row. A login mode value above 2, read through h.a, hides sync history
 * and lists only the schedule module.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.BaseConnectionStep1;
import com.cybozu.kunailite.base.BaseConnectionStep3Remote;
import com.cybozu.kunailite.base.BaseDownloadSettingActivity;
import com.cybozu.kunailite.base.BaseLoggerSettingActivity;
import com.cybozu.kunailite.base.ScreenLockSettingActivity;
import com.cybozu.kunailite.base.SyncSettingActivity;
import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.constant.ConnectionType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.fcm.FcmRegistrar;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.prefs.KunaiHelperUsageLogger;
import com.cybozu.kunailite.synchronization.SyncHistoryActivity;
import com.cybozu.kunailite.ui.PushNotificationSettingActivity;
import com.cybozu.kunailite.ui.toolbar.DrawerToggleItem;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.ArrayList;
import java.util.List;

/**
 * システム設定をする画面
 */
public final class SystemSettingFragment extends OverflowMenuBase implements View.OnClickListener
{
  /**
   * Raw list of ModuleInfo items, replaced on each load and read only by dismissPopup.
   */
  @SuppressWarnings( "rawtypes" )
  private List appList;

  @Override
  public View onCreateView( final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState )
  {
    return inflater.inflate( R.layout.base_bs_system_setting, container, false );
  }

  @Override
  public void populateItems( final List list )
  {
    // The activity is cast to View.OnClickListener, so the hosting activity must implement it or
    // this throws ClassCastException.
    final DrawerToggleItem drawer = createDrawerItem( R.drawable.ic_drawer, (View.OnClickListener) getActivity() );
    final TextItem title = new TextItem( R.string.bs_personal_settings );

    list.add( drawer );
    list.add( title );
  }

  @Override
  public void onActivityCreated( final Bundle savedInstanceState )
  {
    setHasOptionsMenu( true );

    final View view = getView();
    final FragmentActivity activity = getActivity();
    int loginMode = androidx.core.app.h.a( "kunai_login_info",
        "init", 0, activity );

    final RelativeLayout layuoutConnect = (RelativeLayout) view
        .findViewById( R.id.bs_lay_setting_connect );
    final LinearLayout layoutSync = (LinearLayout) view
        .findViewById( R.id.bs_lay_setting_sync );
    final TextView nickNameTV = (TextView) view
        .findViewById( R.id.bs_setting_display_name );
    final LinearLayout layoutManual = (LinearLayout) view
        .findViewById( R.id.bs_user_guide );
    final LinearLayout layoutLiense = (LinearLayout) view
        .findViewById( R.id.bs_license );
    final TextView appVersion = (TextView) view
        .findViewById( R.id.appversion );
    // The version name is appended to whatever text the layout already shows.
    appVersion.setText( appVersion.getText()
        + AppInfo.getInstance( getActivity() ).getVersionName() );
    final LinearLayout layoutLogger = (LinearLayout) view
        .findViewById( R.id.bs_lay_setting_logger );
    final LinearLayout layoutScreen = (LinearLayout) view
        .findViewById( R.id.bs_lay_setting_screen_lock );
    final LinearLayout layoutSyncHistory = (LinearLayout) view
        .findViewById( R.id.bs_lay_setting_sync_history );
    notificationLayout = (LinearLayout) view
        .findViewById( R.id.bs_lay_setting_notification );
    appListLayout = (LinearLayout) view.findViewById( R.id.app_list );
    view.findViewById( R.id.bs_privacy_pocily ).setOnClickListener( this );

    view.findViewById( R.id.bs_lay_setting_download ).setOnClickListener(
        this );

    layuoutConnect.setOnClickListener( this );
    layoutSync.setOnClickListener( this );
    layoutLogger.setOnClickListener( this );
    layoutScreen.setOnClickListener( this );
    layoutManual.setOnClickListener( this );
    layoutLiense.setOnClickListener( this );
    layoutSyncHistory.setOnClickListener( this );
    notificationLayout.setOnClickListener( this );

    // The screen-lock row only appears when LaunchHelper.isDeviceSecure reports true for this
    // activity.
    layoutScreen
        .setVisibility( LaunchHelper.isDeviceSecure( getActivity() ) ? View.VISIBLE
            : View.GONE );

    // The sync settings row and its heading are always hidden, though the row keeps its click
    // listener.
    layoutSync.setVisibility( View.GONE );
    view.findViewById( R.id.sync_settings_text ).setVisibility( View.GONE );
    // Login modes above 2 also hide sync history and the sync_history_line view; lower values
    // leave both shown.
    if( loginMode > 2 )
    {
      layoutSyncHistory.setVisibility( View.GONE );
      view.findViewById( R.id.sync_history_line ).setVisibility( View.GONE );
    }

    // When no user settings load, the display-name text keeps its layout value.
    final ScheduleItem userscheduleItem = KunaiCommonUtil.loadUserSettings( getActivity() );

    if( userscheduleItem != null )
    {
      userscheduleItem.setRemark( "kunai" );

      nickNameTV.setText( userscheduleItem.getCategory() );
    }

    // Modules must be loaded before dismissPopup, which iterates appList.
    appList = getItemSpacing();
    dismissPopup();
    super.onActivityCreated( savedInstanceState );
  }

  @Override
  public void onReturnToPage()
  {
    // Returning to the page reloads the module list and rebuilds the rows before
    // updateBadge.
    appList = getItemSpacing();
    dismissPopup();
    updateBadge();
  }

  @Override
  public void onResume()
  {
    // This is checked again on every onResume call, so the notification row follows the current state of
    // both conditions.
    if( NotificationManagerCompat.from( getActivity() ).areNotificationsEnabled()
        && FcmRegistrar.isRegistrable( getActivity() ) )
    {
      notificationLayout.setVisibility( View.VISIBLE );
    }
    else
    {
      notificationLayout.setVisibility( View.GONE );
    }

    refreshMenu();

    super.onResume();
  }

  /**
   * 他のアプリを表示する
   */
  private void dismissPopup()
  {
    // Existing rows are removed first, so repeated calls from onReturnToPage do not stack
    // duplicates.
    appListLayout.removeAllViews();
    final LayoutInflater inflater = getLayoutInflater();

    final FragmentActivity activity = getActivity();
    // The mode is read again on each call rather than reused from onActivityCreated.
    int loginMode = androidx.core.app.h.a( "kunai_login_info",
        "init", 0, activity );
    for( final ModuleInfo moduleInfo : (List<ModuleInfo>) appList )
    {
      // ログインモードが 2 より大きい時、スケジュールアプリのみ表示
      if( loginMode > 2
          && !ModuleInfo.stripPrefix( moduleInfo.getKey() )
              .equalsIgnoreCase( "schedule" ) )
      {
        continue;
      }

      // Each row is inflated against appListLayout without attaching and then added once below;
      // its tag holds the ModuleInfo.
      final View view = inflater
          .inflate( R.layout.app_list_item, appListLayout, false );
      final TextView title = (TextView) view.findViewById( R.id.app_name );
      final ImageView img = (ImageView) view.findViewById( R.id.app_img );
      title.setText( moduleInfo.getTitle( activity ) );
      img.setImageDrawable( moduleInfo.getIcon( activity ) );
      view.setTag( moduleInfo );
      view.setOnClickListener( new AppItemClickListener( this ) );
      appListLayout.addView( view );
    }
  }

  private List getItemSpacing()
  {
    // The list starts empty, so a KunaiException from the store leaves the screen with no module
    // rows rather than a null list.
    List apps = new ArrayList();
    try
    {
      final ModuleMenuStore menuStore = new ModuleMenuStore( getActivity() );
      apps = menuStore.getMenuItems();
    }
    catch( final KunaiException e )
    {
      Logger.warning( e );
    }

    return apps;
  }

  private void openUrl( final int resId )
  {
    // The URL comes from a string resource and has surrounding whitespace trimmed before parsing.
    final String url = getResources().getString( resId ).trim();

    final Uri uri = Uri.parse( url );
    final Intent intent = new Intent( Intent.ACTION_VIEW, uri );
    startActivity( intent );
  }

  @Override
  public void onClick( final View v )
  {
    // This shared bundle is used only by the sync branch, which clears it first.
    final Bundle bundle = new Bundle();
    if( v.getId() == R.id.bs_lay_setting_connect )
    {
      final FragmentActivity activity = getActivity();

      Class<?> targetNext = BaseConnectionStep3Remote.class;
      int connectionMode = androidx.core.app.h.a( "kunai_login_info",
          "connectionMode", 0, activity );
      final ConnectionType kunaiType = ConnectionType.KUNAI;
      // Any connection mode other than 2 restarts at BaseConnectionStep1 and first passes both
      // "_temp" names to h.a; mode 2 goes straight to BaseConnectionStep3Remote.
      if( connectionMode != 2 )
      {
        targetNext = BaseConnectionStep1.class;
        androidx.core.app.h.a( "kunai_login_info_temp", activity );
        androidx.core.app.h.a( "kunai_login_info_wsdl_temp", activity );
      }

      final Bundle scheduleBundle = new Bundle();
      // Both connection targets receive isForward set to true.
      scheduleBundle.putBoolean( "isForward", true );
      androidx.core.app.h.a( activity, targetNext, scheduleBundle );

    }
    else if( v.getId() == R.id.bs_lay_setting_sync )
    {
      bundle.clear();
      bundle.putBoolean( "isForward", true );
      androidx.core.app.h.a( getActivity(), SyncSettingActivity.class, bundle );
    }
    else if( v.getId() == R.id.bs_user_guide )
    {
      openUrl( R.string.bs_online_doc_url );
    }
    else if( v.getId() == R.id.bs_license )
    {
      // Only the license row records a usage log entry before opening its page.
      KunaiHelperUsageLogger.getInstance().record(
          "KunaiHelperVersionManual", "", getActivity() );

      openUrl( R.string.bs_kunai_license_url );
    }
    else if( v.getId() == R.id.bs_privacy_pocily )
    {
      // The privacy policy address is a literal rather than a string resource, so it does not go
      // through openUrl.
      final String url = "https://corp.example/privacy/privacy-policy/".trim();
      final Uri uri = Uri.parse( url );
      final Intent intent = new Intent( Intent.ACTION_VIEW, uri );
      startActivity( intent );
    }
    else if( v.getId() == R.id.bs_lay_setting_screen_lock )
    {
      startActivity( new Intent( getActivity(), ScreenLockSettingActivity.class ) );
    }
    else if( v.getId() == R.id.bs_lay_setting_logger )
    {
      startActivity( new Intent( getActivity(), BaseLoggerSettingActivity.class ) );
    }
    else if( v.getId() == R.id.bs_lay_setting_sync_history )
    {
      // Sync history starts through h.a, while the other activity rows call startActivity
      // directly.
      androidx.core.app.h.a( getActivity(), SyncHistoryActivity.class );
    }
    else if( v.getId() == R.id.bs_lay_setting_download )
    {
      startActivity( new Intent(
          getActivity(), BaseDownloadSettingActivity.class ) );
    }
    else if( v.getId() == R.id.bs_lay_setting_notification )
    {
      startActivity( new Intent( getActivity(), PushNotificationSettingActivity.class ) );
    }
  }

  /**
   * Both are assigned in onActivityCreated and used later by dismissPopup and onResume.
   */
  private LinearLayout appListLayout;
  private LinearLayout notificationLayout;
}

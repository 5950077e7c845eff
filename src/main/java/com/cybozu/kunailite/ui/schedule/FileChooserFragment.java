/*
 * Browses storage one folder at a time and returns the path of one chosen file to the calling
 * activity. dismissPopup lists currentDir through the filter into files and sorts it.
 * getItemSpacing then marks the selection, refreshes the adapter and shows or hides the OK bar and
 * the list. Item clicks and back navigation change currentDir or selectedPath and then rerun these
 * two methods in that order. OK passes currentDir to h.d and returns the absolute selected path
 * under "fileName".
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.adapter.FileListAdapter;
import com.cybozu.kunailite.common.bean.SortableEntry;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ファイル選択
 */
public class FileChooserFragment extends OverflowMenuBase implements View.OnClickListener, AdapterView.OnItemClickListener
{
  /**
   * Below FileUtils.storageRoot, it moves up one level and consumes back, e.g. "/root/a/b" becomes
   * "/root/a". At the root it returns false.
   */
  public boolean allowsBackNavigation()
  {
    if( !currentDir.equals( FileUtils.storageRoot ) )
    {
      currentDir = currentDir.substring( 0, currentDir.lastIndexOf( File.separator ) );
      dismissPopup();
      // ファイル一覧表示を更新します。
      getItemSpacing();
      return true;
    }
    else
    {
      return false;
    }
  }

  @Override
  @SuppressWarnings( "deprecation" )
  public void onActivityCreated( final Bundle savedInstanceState )
  {
    // The filter, the list and the adapter must exist before dismissPopup and getItemSpacing use
    // them below.
    fileFilter = new VisibleFileFilter( this );

    files = new ArrayList<SortableEntry>();
    adapter10 = new FileListAdapter( getActivity(), files );

    // Removing the header first keeps it from being added twice when onActivityCreated runs again. It is added
    // before setAdapter and is not selectable.
    listView.removeHeaderView( headerView );
    listView.addHeaderView( headerView, null, false );
    listView.setAdapter( adapter10 );

    // Browsing resumes in the last directory saved by OK, defaulting to FileUtils.storageRoot.
    currentDir = androidx.core.app.h.b( "kunai_preferences", "fileName",
        FileUtils.storageRoot, getActivity() );

    dismissPopup();
    getItemSpacing();
    super.onActivityCreated( savedInstanceState );
  }

  @Override
  public void onCreate( final Bundle savedInstanceState )
  {
    Bundle bundle = getArguments();
    if( bundle != null )
    {
      // suffix keeps its initial value when there are no arguments; matchesSuffix compares against
      // it.
      suffix = bundle.getString( "KEY_FILE_SUFFIX" );
    }
    super.onCreate( savedInstanceState );
  }

  @Override
  public void onViewCreated( View view, Bundle savedInstanceState )
  {
    // Inflated here and attached to the list only in onActivityCreated, which runs after this
    // method.
    headerView = LayoutInflater.from( getActivity() ).inflate(
        R.layout.common_table_list_header, null );

    actionLayout = (LinearLayout) view
        .findViewById( R.id.com_file_actionlayout );
    okButton = (Button) view.findViewById( R.id.com_file_action_ok );
    cancelButton = (Button) view.findViewById( R.id.com_file_action_cancel );
    listView = (ListView) view.findViewById( R.id.com_file_list );

    okButton.setOnClickListener( this );
    cancelButton.setOnClickListener( this );
    listView.setOnItemClickListener( this );
  }

  @Override
  public View onCreateView( final LayoutInflater inflater,
      final ViewGroup container, final Bundle savedInstanceState )
  {
    return inflater.inflate( R.layout.common_file_list, container, false );
  }

  @Override
  public void onClick( final View v )
  {
    // Only the OK button sets a result; cancel goes straight to finish and leaves the activity's
    // result unset.
    if( v.getId() == R.id.com_file_action_ok )
    {
      androidx.core.app.h.d( "kunai_preferences", "fileName", currentDir,
          getActivity() );

      final Intent intent = new Intent();
      intent.putExtra( "fileName", new File( selectedPath ).getAbsolutePath() );
      getActivity().setResult( Activity.RESULT_OK, intent );
    }
    getActivity().finish();
  }

  @SuppressWarnings( { "unchecked", "rawtypes" } )
  @Override
  public void onItemClick( final AdapterView parent, final View view,
      final int position, final long id )
  {
    SortableEntry entry = (SortableEntry) view.getTag();
    // dismissPopup sets this flag from isFile(), so flagged entries are the regular files and
    // toggle the selection. Unflagged entries are folders, and clicking one opens it.
    if( entry.isDirectory() )
    {
      // Clicking the selected file again clears selectedPath; clicking any other file replaces it.
      if( selectedPath.equals( currentDir + File.separator + entry.getName() ) )
      {
        selectedPath = "";
      }
      else
      {
        selectedPath = currentDir + File.separator + entry.getName();
      }
    }
    else
    {
      // Opening a folder keeps selectedPath, so a file chosen in another folder stays selected but
      // is not highlighted here.
      currentDir = currentDir + File.separator + entry.getName();
      dismissPopup();
    }
    getItemSpacing();
  }

  @Override
  public void populateItems( final List items )
  {
    items.add( new TextItem( R.string.common_file_select_title ) );
  }

  @SuppressWarnings( "unchecked" )
  private void getItemSpacing()
  {
    // Only flagged entries are marked, and only the one whose full path equals selectedPath.
    if( !KunaiCommonUtil.isCollectionEmpty( files ) )
    {
      for( SortableEntry entry : (List<SortableEntry>) files )
      {
        if( entry.isDirectory() )
        {
          entry.setSelected( (currentDir + File.separator + entry.getName()).equals( selectedPath ) );
        }
      }
    }
    adapter10.notifyDataSetChanged();

    if( !androidx.core.app.h.e( selectedPath ) )
    {
      actionLayout.setVisibility( View.VISIBLE );
    }
    else
    {
      actionLayout.setVisibility( View.GONE );
    }

    // INVISIBLE rather than GONE keeps the list's space in the layout while files is empty.
    if( KunaiCommonUtil.isCollectionEmpty( files ) )
    {
      listView.setVisibility( View.INVISIBLE );
    }
    else
    {
      listView.setVisibility( View.VISIBLE );
    }
  }

  @SuppressWarnings( "unchecked" )
  private void dismissPopup()
  {
    File rootDir = new File( currentDir );

    // Cleared first so that entries from the previous folder never mix with the new ones.
    files.clear();
    // listFiles can return null for a path that is not a directory or cannot be read.
    File[] fileNames = rootDir.listFiles( fileFilter );
    if( !KunaiCommonUtil.isObjectArrayEmpty( fileNames ) )
    {
      for( File file : fileNames )
      {
        boolean isDirectory = file.isFile();
        files.add( new SortableEntry( file.getName(), 0, isDirectory, false ) );
      }
    }
    Collections.sort( files );
  }

  /**
   * ファイルの拡張子が指定された拡張子と一致するか
   */
  static boolean matchesSuffix( final FileChooserFragment fragment, final File file )
  {
    // lastIndexOf scans the whole path, so a dot in a folder name counts too: "/dir.v2/notes"
    // yields the extension "v2/notes".
    final String path = file.getAbsolutePath();
    final int dotIndex = path.lastIndexOf( "." );
    String extension;
    if( dotIndex != -1 )
    {
      extension = path.substring( dotIndex + 1, path.length() );
    }
    else
    {
      extension = "";
    }
    // Only the file's extension is lowercased, so a suffix with capitals never matches, while
    // "Report.PDF" matches a suffix of "pdf".
    return extension.toLowerCase().equals( fragment.suffix );
  }

  // ------------------------------------------------------------

  @SuppressWarnings( "rawtypes" )
  private FileListAdapter adapter10;

  @SuppressWarnings( "rawtypes" )
  private List files;

  private View headerView;

  private LinearLayout actionLayout;

  private Button okButton;

  private Button cancelButton;

  private ListView listView;

  private FileFilter fileFilter;

  /**
   * The folder being listed. A folder click appends a separator and a name, and back navigation
   * removes the last such segment.
   */
  private String currentDir;

  /**
   * Full path of the chosen file, built as currentDir plus separator plus name; highlighting
   * depends on equality with that form.
   */
  private String selectedPath = "";

  /**
   * ファイル拡張子
   */
  String suffix = "";
}

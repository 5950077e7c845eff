package com.cybozu.kunailite.mail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.ui.schedule.OverflowMenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Data adapter for the folder list in the mail drawer.
 */
public class FolderListAdapter2 extends OverflowMenuAdapter {
	
    // click listener handed to every item holder
    private final View.OnClickListener clickListener;
    final MailListFragment fragment;
    // Fixed folders come first, followed by the custom folders.
    private final List fixedFolders = new ArrayList();
    private final List customFolders = new ArrayList();
    // Number of items in each part.
    private int customCount;
    private int fixedCount;

    /**
     * Both lists must be non-null, because addAll runs before the empty checks.
     */
    public FolderListAdapter2(final MailListFragment fragment, List fixedFolder,List dynamicFolder,View.OnClickListener click) {
    	  super(fragment);
    	  this.fragment = fragment;
          this.clickListener = click;
          fixedFolders.clear();
          fixedFolders.addAll(fixedFolder);
          if(KunaiCommonUtil.isCollectionEmpty(fixedFolder))
          {
        	  fixedCount = 0;
          }
          else
        	  fixedCount = fixedFolder.size();

          setFolderList(dynamicFolder);
    }

    public void setFolderList(List dynamicFolder)
    {
    	customFolders.clear();
        customFolders.addAll(dynamicFolder);
        if(KunaiCommonUtil.isCollectionEmpty(dynamicFolder))
        {
      	  customCount = 0;
        }
        else
      	  customCount = dynamicFolder.size(); 
    }
    
    
    
    @Override
    public int getCount() {
       // The fixed and custom parts are counted together. For example, 4 fixed and 2 custom
       // folders give 6 rows.
       return fixedCount+customCount;
    }

    /**
     * Retrieves the folder at the given position.
     *
     * @param position
     *            item position in the data set
     * @return the folder, or null if there is none
     */
    @Override
    public Object getItem(final int position) {
        
        // Positions below fixedCount come from the copied fixed list and the rest from the
        // copied custom list. With 4 fixed folders, position 5 gives custom index 1.
        if(fixedCount == 0 || position >=fixedCount)
        {
      	  if(customCount != 0)
      	  {
      		
      		return customFolders.get(position-fixedCount);  
      	  }
      	  else
      		  return null;
        }
        else 
      	  return fixedFolders.get(position);
    }

    /**
     * @return always returns position.
     */
    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Retrieves or creates a view for the folder item.
     */
    @Override
    public View getView(final int position, View convertView,final ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater inflater = this.fragment.getLayoutInflater(); 
            convertView = inflater.inflate(R.layout.mail_drawer_folder_list_item, parent, false);
            final FolderListItemHolder holder = new FolderListItemHolder(this.fragment);
            holder.bindViews(convertView);
            // The holder is stored under a resource id key, as View.setTag(int, Object) requires.
            convertView.setTag(R.layout.mail_drawer_folder_list_item, holder);
        }

        final FolderListItemHolder holder = (FolderListItemHolder) convertView
                .getTag(R.layout.mail_drawer_folder_list_item);
        holder.bind(position,fixedCount,this.clickListener, getItem(position));

        return convertView;
    }
    
}

/*
 * Binds a list of ZFriend records to rows of a multi-select list, showing each friend's name,
 * avatar and whether the friend's id is a key in the shared selected-friends map. The constructor
 * builds the avatar display options and initialises the singleton Universal Image Loader. getView
 * reuses inflated rows through a FriendListHolder stored as the view tag, and starts an avatar
 * load for each row.
 */
package vn.com.quadeno.mp.platform.zalo.adaptor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.List;

import vn.com.quadeno.mp.platform.zalo.ZFriend;
import vn.com.quadeno.zalogame.R;

public class FriendListArrayAdapter extends ArrayAdapter<ZFriend> {
	private final Context context;  
    private List<ZFriend> zfriends;  
    private HashMap<String, Integer> selectedFriends;
  
    private DisplayImageOptions options;
	private ImageLoader mImageLoader;
    public FriendListArrayAdapter(Context context, List<ZFriend> zfriends, HashMap<String, Integer> selectedFriends) {  
        super(context, R.layout.zalogame_lv_friend_multi, zfriends);  
        this.zfriends = zfriends;  
        // Only the reference is stored, so later changes to the caller's map show up in the
        // checkboxes the next time rows are drawn.
        this.selectedFriends = selectedFriends;
        this.context = context;
 
        options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.zalogame_logo)
		.showImageForEmptyUri(R.drawable.zalogame_logo)
		.showImageOnFail(R.drawable.zalogame_logo)
		.delayBeforeLoading(200)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
 
   	   ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
    	   .memoryCacheExtraOptions(200, 200)
   	       .threadPriority(Thread.NORM_PRIORITY - 2)
    	   .defaultDisplayImageOptions(options)
   	       .build();
   	   // init configures the shared singleton instance that every later displayImage call in
   	   // getView uses.
   	   mImageLoader = ImageLoader.getInstance();
   	   mImageLoader.init(config);
    }  
  

    public View getView(int position, View convertView, ViewGroup parent) { 
    	FriendListHolder holder = null;
    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(   Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means there is no recycled row, so a new row is inflated and its
        // child views are cached in a holder on the tag.
        if(convertView == null){
         convertView = inflater.inflate(R.layout.zalogame_lv_friend_multi, parent, false);
         holder = new FriendListHolder();
         holder.textView =
         (TextView) convertView.findViewById(R.id.zalogame_label);  
         holder.imageView =
         (ImageView) convertView.findViewById(R.id.zalogame_logo); 
         holder.checkBox =
        		 (CheckBox)	    convertView.findViewById(R.id.zalogame_checkbox);
         convertView.setTag(holder);

        }
        else{
        	holder = (FriendListHolder) convertView.getTag();
        }

        holder.textView.setText(zfriends.get(position).fname);  

        String sURL = zfriends.get(position).avatar;
        String id = zfriends.get(position).id;
    	// Checked state comes only from the map's keys; the Integer values stored in the map are
    	// not read here.
    	holder.checkBox.setChecked(selectedFriends.containsKey(id));
    	// With clicks disabled, the checkbox only reflects the map and does not toggle itself when
    	// tapped.
    	holder.checkBox.setClickable(false);
		
        try {
        	
        	 // Resetting to the logo first keeps a recycled row from showing the previous friend's
        	 // avatar while the new image loads.
        	 holder.imageView.setImageResource(R.drawable.zalogame_logo);
        	 mImageLoader.displayImage(sURL,holder.imageView,options);

          } catch (Exception e) {

        	  // String.valueOf keeps the logged message non-null and writes "null" when the
        	  // exception has no message.
        	  Log.i("Zalo",String.valueOf(e.getMessage()));
        	  
          } 
        
        return convertView;
       }

}

/*
 * Holds one row's name label, avatar image and checkbox for reuse across getView calls.
 */
package vn.com.quadeno.mp.platform.zalo.adaptor;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class FriendListHolder {
	  public TextView textView;
	  public ImageView imageView;
	  public CheckBox checkBox;
	}

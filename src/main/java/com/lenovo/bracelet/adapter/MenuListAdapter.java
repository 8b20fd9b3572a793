/*
 * Builds navigation drawer rows from a list of NavDrawerItem, where row 0 is a profile header and
 * the other rows show an icon, a title and an optional counter. The header shows the user's avatar
 * from a per-user file in the app's external files directory. If that file is missing it starts
 * one download, guarded by the static isDownImage, then shows the result and saves it to the same
 * file so later binds read it from disk. The header also changes background, padding, margins and
 * text style, which the other rows never reset, so it is given its own view type.
 */
package com.lenovo.bracelet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.entity.NavDrawerItem;
import com.lenovo.bracelet.net.DownImageAsynTask;
import com.lenovo.bracelet.net.NetRequest;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Class Name: MenuListAdapter
 * Description: 菜单适配器
 */
public class MenuListAdapter extends BaseAdapter {
    private static final String TAG = "MenuList";
    private Context context;
    private List<NavDrawerItem> navDrawerItems;

    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    /**
     * Reassigned to the external files path on every bind of row 0.
     */
    public static String HOME_DIR;
    /**
     * Static, so it is shared by every adapter instance. It is true while an avatar download is
     * running, so repeated binds of row 0 do not start another; the download callback sets it back
     * to false.
     */
    private static boolean isDownImage = false;

    public MenuListAdapter(Context context, List<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two types: the header (type 0, position 0) and ordinary rows (type 1). A recycled header
     * view is therefore never handed to an ordinary row.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with the application context, not the adapter's context.
            convertView = View.inflate(VBApp.appContext, R.layout.drawer_list_item, null);
        }
        final ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        TextView txtCount = (TextView) convertView.findViewById(R.id.counter);
        // Divider whose height is set on every bind further down.
        View drider = (convertView.findViewById(R.id.drider));
        LayoutParams lp = drider.getLayoutParams();
        // Every row first gets its item's icon and title; row 0 may then replace both.
        imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
        txtTitle.setText(navDrawerItems.get(position).getTitle());

        if (position == 0) {
            AppUtils.init(context);
            // With density 2.0, iconPadding is 8 px, and the padding below is left 32, top 8,
            // right 16, bottom 8.
            int iconPadding = (int) (AppUtils.density * 4);
            HOME_DIR = context.getExternalFilesDir(null).getPath();
            // For a lenovoid X the file is X_faceImage.jpg, so each user has a separate avatar.
            File mFile = new File(HOME_DIR, BraceletUtils.lenovoid + "_" + IMAGE_FILE_NAME);
            L.i(TAG, mFile.getAbsolutePath() + " exists = " + mFile.exists());
            if (mFile.exists()) {
                // decodeFile returns null for a file it cannot decode, and the item's icon
                // resource is then kept.
                Bitmap icon = BitmapFactory.decodeFile(mFile.toString());
                if (icon != null) {
                    imgIcon.setImageBitmap(AppUtils.toRoundCorner(icon, 180));
                }
            }
            else {
                L.i(TAG, "isDownImage = " + isDownImage);
                if (!isDownImage) {
                    isDownImage = true;
                    // The callback writes into the imgIcon captured from this bind once the
                    // download finishes.
                    NetRequest.dowloadLoadImage(context, new DownImageAsynTask.HttpDownImageResultListener() {
                        @Override
                        public void onResult(Bitmap result) {
                            isDownImage = false;
                            L.i(TAG, "result = " + result);
                            if (result != null) {
                                imgIcon.setImageBitmap(AppUtils.toRoundCorner(result, 180));
                                OutputStream outputStream = null;
                                FileOutputStream fileOutputStream = null;
                                try {
                                    // The downloaded bitmap is written to the path read above so
                                    // later binds load it from disk. If the stream cannot be
                                    // opened, the image is shown but not saved.
                                    fileOutputStream = new FileOutputStream(new File(context.getExternalFilesDir(null).getPath(),
                                            BraceletUtils.lenovoid + "_" + IMAGE_FILE_NAME));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                outputStream = fileOutputStream;
                                if (outputStream != null) {
                                    result.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                    try {
                                        outputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                L.i(TAG, "保存完毕！");
                            }
                            else {
                                L.i(TAG, "没有获取到头像！");
                            }
                        }
                    });
                }
            }
            imgIcon.setPadding((int) (AppUtils.density * 16), iconPadding, iconPadding * 2, iconPadding);
            convertView.findViewById(R.id.item_layout).setBackgroundColor(
                    context.getResources().getColor(R.color.base_bg_blue));
            convertView.findViewById(R.id.top_margin).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.bottom_margin).setVisibility(View.VISIBLE);
            txtTitle.setTextColor(Color.WHITE);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // With no lenovoid, the header keeps the item's own title.
            if (BraceletUtils.lenovoid == null) {
                L.i(TAG, "err. lenovoid is null.");
            }
            else {
                // The default-user marker shows a login prompt; any other id shows the nickname
                // stored for that user.
                if (UserFiled.sp_default_user.equals(BraceletUtils.lenovoid)) {
                    txtTitle.setText(R.string.default_click_login);
                    txtTitle.setTextColor(Color.WHITE);
                }
                else {
                    txtTitle.setText(UserData.get(context, UserFiled.nickname, BraceletUtils.lenovoid));
                    txtTitle.setTextColor(Color.WHITE);
                }
            }
        }

        // Only positions 2 and 4 get a 2 px divider. Setting the height on every bind resets it on
        // recycled rows.
        if (position == 2 || position == 4) {
            lp.height = 2;
        }
        else {
            lp.height = 0;
        }
        drider.setLayoutParams(lp);
        // A recycled row that hid its counter stays hidden here.
        if (navDrawerItems.get(position).getCounterVisibility()) {
            txtCount.setText(navDrawerItems.get(position).getCount());
        }
        else {
            // hide the counter view
            txtCount.setVisibility(View.GONE);
        }
        return convertView;
    }
}

/*
 * Builds and shows a dialog that lists apps for a client id. It holds a one-column grid, a loading
 * spinner and a scrolling about line, all laid out in code inside a RelativeLayout sized from the
 * screen. Two BabyApi requests then fill it: one sets the about text from the client record, the
 * other parses the app list, after which the spinner is removed and an Adapter binds each Info to
 * a PushDialogItem. Tapping a row launches the installed app by package name, or else opens its
 * link.
 */
package com.telvovo.pushdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorel.BabyApi;
import com.renrorel.JSONPARAS;
import com.jalritec.baby.http.DownloadPublication;
import com.jalritec.baby.http.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PushDialog {
    /**
     * View.setTag(int, Object) needs keys that are application resource ids, so two existing ids
     * serve as distinct keys for a row's link and its package name.
     */
    public static final int TAG_URL = R.drawable.bg_window;
    public static final int TAG_PACKAGENAME = R.string.toast_IO_bad;

    private PushDialog() {

    }

    static class Adapter extends BaseAdapter {
        private List<Info> infos;
        private Context c;
        private ImageLoader imageLoader;

        public Adapter(List<Info> infos, Context c) {
            this.infos = infos;
            this.c = c;
            imageLoader = new ImageLoader(c.getResources(), R.drawable.loadingimage);
        }

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the row passed in when there is one; otherwise creates a PushDialogItem with
            // its click listener.
            Info data = infos.get(i);
            PushDialogItem item;
            if (view == null) {
                item = new PushDialogItem(c);
                // The listener reads the link and package from the row's tags at click time, so it
                // stays correct after the row is recycled and rebound to another Info.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = (String) view.getTag(TAG_URL);
                        String packageName = (String) view.getTag(TAG_PACKAGENAME);
                        Context c = view.getContext();

                        final PackageManager pm = c.getPackageManager();
                        if (packageName != null) {
                            // getLaunchIntentForPackage returns null when the package is not
                            // installed or has no launcher activity; the code then falls through
                            // to the link.
                            Intent exist = pm.getLaunchIntentForPackage(packageName);
                            if (exist != null) {
                                // The rows are built with the application context, and starting an
                                // activity from a non-activity context needs
                                // FLAG_ACTIVITY_NEW_TASK.
                                exist.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // TODO try to remove this
                                c.startActivity(exist);
                                return;
                            }
                        }
                        if (url != null) {
                            Intent intent;
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // TODO try to remove this
                            c.startActivity(intent);
                        } else {
                            Toast.makeText(view.getContext(), R.string.toast_noApp, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                item = (PushDialogItem) view;
            }
            item.mTextView.setText(data.name);
            item.memo.setText(data.memo);
            // Tags are overwritten on every bind, so a recycled row never keeps the previous
            // entry's link or package.
            item.setTag(TAG_URL, data.androidUrl);
            item.setTag(TAG_PACKAGENAME, data.packagename);
            if (data.file_url != null) {
                // The image view's tag is the key ImageLoader reads: the resource id text as it
                // is, or the value passed through BabyApi.CreateAttachmentUrl.
                if (data.isPictureInResources)
                    item.mImageView.setTag(data.file_url.toString());
                else
                    item.mImageView.setTag(BabyApi.CreateAttachmentUrl(data.file_url.toString()));
                imageLoader.loadImage(item.mImageView, data.isPictureInResources);
            }
            return item;
        }


    }

    /**
     * Id of the about line. The grid's ABOVE rule refers to it, and RelativeLayout resolves that
     * rule at layout time even though the about view is added later.
     */
    private static final int ID_ABOUT = 10;

    /**
     * show dialog
     *
     * @param activity
     * @param clientId
     */
    public static void showDialog(final Context activity, long clientId) {
        // The dialog and the window metrics come from the passed context, while every view inside
        // the dialog is created with the application context.
        Dialog dialog = new Dialog(activity, R.style.PushDialogTheme);
        dialog.setCanceledOnTouchOutside(true);
        final Context c = activity.getApplicationContext();
        
        final RelativeLayout contentView = new RelativeLayout(c);
        final GridView gv = new GridView(c);
        RelativeLayout.LayoutParams lp_gv = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp_gv.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp_gv.addRule(RelativeLayout.ABOVE, ID_ABOUT);
        contentView.addView(gv, lp_gv);
        gv.setGravity(Gravity.LEFT);
        gv.setNumColumns(1);
        gv.setHorizontalSpacing(5);
        gv.setVerticalSpacing(5);

        dialog.show();
        ProgressBar pb = new ProgressBar(c);
        RelativeLayout.LayoutParams lp_pb = new RelativeLayout.LayoutParams(60, 60);

        lp_pb.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Child order matters: the grid is at index 0, this progress bar at 1 and the about line
        // at 2; onFinaly removes index 1 to drop the spinner.
        contentView.addView(pb, lp_pb);

        final TextView about = new TextView(activity.getApplicationContext()) {
            @Override
            public boolean isFocused() {
                return true;
            }// This is important for marquee
        };
        about.setSingleLine(true);

        about.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A marquee needs a single line, TruncateAt.MARQUEE and focus; the repeat limit stops the
        // scrolling after three passes.
        about.setMarqueeRepeatLimit(3);
        about.setId(ID_ABOUT);
        about.setSingleLine(true);
        about.setGravity(Gravity.CENTER_HORIZONTAL);
        about.setBackgroundColor(Color.BLACK);

        RelativeLayout.LayoutParams lp_about = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp_about.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp_about.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentView.addView(about, lp_about);
        DisplayMetrics dm = new DisplayMetrics();
        // Calc the size by screen:
        WindowManager systemService = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        systemService.getDefaultDisplay().getMetrics(dm);

        boolean landscape = c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Sizes are in pixels from the default display. Landscape 1920x1080 gives a column of 216
        // and a dialog of 1152x648. Portrait 1080x1920 gives a column of 216 and a dialog 972 wide
        // and 680 high, from 972 * 0.7 truncated.
        if (landscape) {
            gv.setColumnWidth(dm.heightPixels / 5);
            dialog.setContentView(contentView, new ViewGroup.LayoutParams((int) (dm.widthPixels * 0.6),
                    (int) (dm.heightPixels * 0.6))); //TODO 可更改
        } else {
            gv.setColumnWidth(dm.widthPixels / 5);
            int width = (int) (dm.widthPixels * .9);
            dialog.setContentView(contentView, new ViewGroup.LayoutParams(width,
                    (int) (width * 0.7)));
        }

        // The first request fills the about line from the client record; any failure, a parse
        // error included, leaves the line empty.
        BabyApi.excuteInfo(c, "http://push.example/index.php/PianoApp/getappInfo?aid=" + clientId,
                new DownloadPublication.myOnsendInfomationListener() {
                    @Override
                    public void onSendSuccess(Object o) {
                        Client client;
                        try {
                            client = ((Response) o).asDataView(Client.class);
                            about.setText(client.about);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onSendFaild() {

                    }

                    @Override
                    public void onNetWorksError() {

                    }

                    @Override
                    public void onFinaly() {

                    }
                });


        // The second request parses the app list from a JSON array into infos, which this listener
        // holds until onFinaly builds the grid.
        BabyApi.excuteInfo(c, "http://push.example/index.php/PianoApp/getapp?aid=" + clientId,

                new DownloadPublication.myOnsendInfomationListener() {
                    private List<Info> infos;

                    @Override
                    public void onSendSuccess(Object o) {
                        try {
                            infos = JSONPARAS.getViews(Info.class, new JSONArray(o.toString()));
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Only a JSON error shows a toast here; reflection errors from
                            // JSONPARAS are only printed.
                            Toast.makeText(c, R.string.toast_IO_bad, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSendFaild() {
                        Toast.makeText(c, R.string.toast_IO_bad, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNetWorksError() {
                        Toast.makeText(c, R.string.toast_net_bad, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinaly() {
                        // A missing or empty list falls back to generateDefaultInfos, which
                        // returns an empty list, so the adapter always gets a non-null list.
                        if (infos == null || infos.size() <= 0) {
                            infos = generateDefaultInfos();
                        }
                        contentView.removeViewAt(1);// 加载完毕显示真实GridView
                        gv.setAdapter(new Adapter(infos, activity.getApplicationContext()));
                    }
                });


    }

    private static List<Info> generateDefaultInfos() {
        List<Info> infos = new ArrayList<Info>(20);
        return infos;
    }

    /**
     * Builds a one-entry list whose icon is a bundled drawable: file_url is its resource id as
     * text and isPictureInResources is true, so ImageTask decodes it locally instead of
     * downloading it.
     */
    private static List<Info> generate91Infos() {
        List<Info> infos = new ArrayList<Info>(20);
        Info info;
        info = new Info(true);
        info.name = "MoboMarket";
        info.englishName = "MoboMarket";
        info.createdDate = 1355187890000l;
        info.updateDate = 1355226011000l;
        info.file_url = String.valueOf(R.drawable.support91);
        info.androidUrl = "http://c.appcpa.co/a?k=YOUR_APPCPA_KEY";
        info.isRecommend = true;
        info.version = "V1.0.0";
        info.id = 22l;
        info.packagename = "com.dragon.android.mobomarket";
        infos.add(info);
        return infos;
    }
}

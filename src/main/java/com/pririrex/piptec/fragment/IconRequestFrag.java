/*
 * Lists launcher activities that the theme does not yet map to an icon, in a swipeable grid, and
 * builds an icon request from the remaining entries. `AppIconsLoader` fills the adapter off the
 * main thread, and swiping removes an entry. The floating button starts `sendApps`, which may post
 * every launcher activity to a remote form on a separate thread. It also writes each listed icon
 * as a PNG plus an `appfilter.xml` into a cache directory, zips them into a temp file that expires
 * after a day, and hands the text and zip to the host through `TaskCallbacks`. `mAppIconsLoader`
 * being non-null marks a load in progress and blocks sending.
 */
package com.pririrex.piptec.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.graphics.drawable.DrawableKt;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.StatusLine;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.params.HttpProtocolParams;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.pririrex.libs.commons.utils.Files;
import com.pririrex.libs.commons.utils.PackageManagerHelper;
import com.pririrex.piptec.AnalyticsTrackers;
import com.pririrex.piptec.R;
import com.pririrex.piptec.ThemeApp;
import com.pririrex.piptec.core.wallpaper.NetworkUtil;
import com.pririrex.piptec.fragment.adapters.IconRequestAdapter;
import com.pririrex.piptec.fragment.adapters.IconRequestListItems;
import com.pririrex.piptec.util.CurrentActivities;

import bratania.android.temp_file_provider.TempFileProvider;
import bratania.android.temp_file_provider.TempFilesCleanerService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

/**
 * A fragment representing a list of Items.
 * <p/>
 * <p/>
 * Activities containing this fragment MUST implement the {@link TaskCallbacks}
 * interface.
 */
public class IconRequestFrag extends Fragment {
    private static final String CLASSNAME = IconRequestFrag.class.getSimpleName();
    public static final String FRAG_TAG = "icon_request";
    /**
     * Finished in `onDetach` if one is open.
     */
    public ActionMode mActionMode;
    RecyclerView mRecyclerView;
    public Button button;
    public ProgressBar mProgressBar;
    /**
     * Non-null only while a load is running; cleared in `onPostExecute`, `onCancelled` and
     * `stopAppIconsLoader`, and checked by the floating button before sending.
     */
    private AppIconsLoader mAppIconsLoader;
    /**
     * Host activity, set in `onAttach` and nulled in `onDetach`; task callbacks that arrive while
     * detached are dropped.
     */
    private TaskCallbacks mCallbacks;
    private IconRequestAdapter mAdapter;
    private FloatingActionButton mFabRequest;
    private static final String SD = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Size of the zip output buffer and of the read chunk in `zip_folder`.
     */
    private static final int BUFFER = 2048;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws `ClassCastException` if the host activity does not implement `TaskCallbacks`.
        mCallbacks = (TaskCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The retained instance survives configuration changes, so a running loader and its fields
        // are kept rather than restarted.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_icon_request_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {


        // The button and the spinner live in the activity's layout, not in this fragment's view.
        mFabRequest = getActivity().findViewById(R.id.fab_request);

        mFabRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending is ignored while icons are still loading or when every entry has been
                // swiped away.
                if (mAppIconsLoader == null) {
                    if (mAdapter.getItemCount() == 0)
                        return;
                    AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP)
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("UX")
                                    .setAction("Send Icon Request")
                                    .setLabel("icon_request")
                                    .build());
                    new sendApps().execute();
                }

            }
        });

        mProgressBar = getActivity().findViewById(R.id.base_progressSpinner);
        // Hidden again at the end of this method; the loader's `onPreExecute` shows it once more
        // when it starts.
        mProgressBar.setVisibility(View.VISIBLE);

        // Set the RecyclerView
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.column_count_card_request)));
        mAdapter = new IconRequestAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);

        // A callback to change the drag flags from SimpleCallback constructor as the translate
        // flags to reflect swiping only
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT |
                        ItemTouchHelper.LEFT) {

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                          RecyclerView.ViewHolder target) {
                        // Drag flags are 0, so moves never happen; only swipes are handled.
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                        // remove from adapter
                        Log.d("Adapter position", Integer.toString(viewHolder.getAdapterPosition()));
                        // Removing the entry from the adapter list also drops it from the request,
                        // because `sendApps` reads `mAdapter.getList()`.
                        mAdapter.removeAt(viewHolder.getAdapterPosition());
                    }

                };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        mProgressBar.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(mRecyclerView, getString(R.string.icon_request_message), Snackbar.LENGTH_LONG);
        // API 23 and later resolve the colour against the theme; older versions use the
        // single-argument lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            snackbar.setActionTextColor(getResources().getColor(
                    R.color.primary,
                    getContext().getTheme()));
        } else {
            snackbar.setActionTextColor(getResources().getColor(R.color.primary));
        }
        snackbar.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after `onViewCreated` has created `mAdapter`, which `onPostExecute` fills.
        startAppIconsLoader();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP)
                .send(new HitBuilders.EventBuilder()
                        .setCategory("UI")
                        .setAction("Open")
                        .setLabel("icon_request")
                        .build());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mActionMode != null)
            mActionMode.finish();
        mCallbacks = null;
    }

    @Override
    public void onDestroy() {
        // With a retained instance this runs only on real destruction, not on rotation.
        stopAppIconsLoader();
        super.onDestroy();
    }

    /**
     * Synchronized and a no-op while a loader exists, so repeated calls never start two loads.
     */
    private synchronized void startAppIconsLoader() {
        if (mAppIconsLoader == null) {
            mAppIconsLoader = new AppIconsLoader();

            // The thread-pool executor lets the load run in parallel with other AsyncTasks instead
            // of queuing behind them on the serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                //noinspection unchecked
                mAppIconsLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                mAppIconsLoader.execute();
        }//if (mAppIconsLoader == null)
    }//startAppIconsLoader()

    private synchronized void stopAppIconsLoader() {
        if (mAppIconsLoader != null) {
            // `cancel(true)` interrupts the worker; `doInBackground` also polls `isCancelled`, and
            // `onCancelled` runs instead of `onPostExecute`.
            mAppIconsLoader.cancel(true);
            mAppIconsLoader = null;
        }
    }//stopAppIconsLoader()

    /**
     * Queries launcher activities, drops those the theme already covers, sorts the rest by label
     * and turns each into a list item with its app icon.
     */
    private class AppIconsLoader extends AsyncTask<Void, Void, List<IconRequestListItems>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressBar.setVisibility(View.VISIBLE);
        }//onPreExecute()

        @SuppressWarnings({"unchecked", "ConstantConditions"})
        @Override
        protected List<IconRequestListItems> doInBackground(Void... params) {

            List<IconRequestListItems> result = new ArrayList<>();
            /* Created this variable once only, for improving performance */
            final PackageManager packageManager = getContext().getPackageManager();
            final Resources resources = getContext().getResources();
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER);
            final List<ResolveInfo> packageList = PackageManagerHelper.queryIntentActivities(getContext(), mainIntent, 0);
            final boolean requestIconWhenNoDrawable =
                    resources.getBoolean(R.bool.icon_request__include_when_no_drawable);
            final List<String> currentActivities = CurrentActivities.getCurrentActivities(getContext());
            final List<String> currentActivitiesDrawables =
                    CurrentActivities.getCurrentActivitiesDrawables(getContext());
            {
                int i = 0;
                String componentName;
                String drawable;
                int currentActivitiesIndex;
                // The index only advances when nothing is removed, because a removal shifts the
                // next item into the same slot. Example: for [A, B, C] with A covered, A is
                // removed, B moves to 0, and i stays 0.
                while (i < packageList.size()) {
                    if (isCancelled()) return null;

                    final ResolveInfo info = packageList.get(i);
                    componentName = info.activityInfo.packageName
                            + '/'
                            + info.activityInfo.name;
                    // The key is "package/activity"; `currentActivities` and
                    // `currentActivitiesDrawables` are parallel lists, so a match at index k takes
                    // its drawable name from index k.
                    currentActivitiesIndex = currentActivities.indexOf(componentName);
                    if (currentActivitiesIndex >= 0)
                        drawable = currentActivitiesDrawables.get(currentActivitiesIndex);
                    else
                        drawable = null;

                    // An activity counts as covered if it is listed and the flag is off, or it has
                    // no drawable name, or that name resolves to a drawable in this package. With
                    // the flag on, a listed activity whose drawable name does not resolve
                    // (`getIdentifier` returns 0) stays in the request.
                    if (currentActivitiesIndex >= 0
                            && (!requestIconWhenNoDrawable
                            || TextUtils.isEmpty(drawable)
                            || resources.getIdentifier(drawable, "drawable", getContext().getPackageName()) > 0)) {
                        // already covered by this theme
                        packageList.remove(i);
                    } else
                        i++;//get next
                }
            }

            // Sorts with a locale-aware Collator; a label whose lookup throws becomes null and
            // sorts before all named entries.
            Collections.sort(packageList, new Comparator<ResolveInfo>() {
                private final Collator mCollator = Collator.getInstance();

                @Override
                public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                    String leftLabel = null;
                    String rightLabel = null;
                    try {
                        leftLabel = packageManager.getApplicationLabel(lhs.activityInfo.applicationInfo).toString();

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                    try {
                        rightLabel = packageManager.getApplicationLabel(rhs.activityInfo.applicationInfo).toString();

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    return leftLabel == null && rightLabel == null ? 0
                            : leftLabel == null ? -1
                            : rightLabel == null ? 1
                            : mCollator.compare(leftLabel, rightLabel);
                }
            });

            for (final ResolveInfo info : packageList) {
                if (isCancelled()) return null;
                // A package that fails (uninstalled meanwhile) is skipped; the others are listed.
                try {
                    // This app's own launcher activities are never offered for request.
                    if (!getContext().getPackageName().equals(info.activityInfo.packageName)) {
                        String name = info.loadLabel(packageManager).toString();
                        String pkgName = info.activityInfo.packageName;
                        String className = info.activityInfo.name;
                        // Uses the application icon, not the activity's own icon; an exception
                        // here skips only this entry.
                        final Drawable icon = packageManager.getApplicationIcon(pkgName);


                        result.add(new IconRequestListItems(name, pkgName, className, icon, true));
                    }
                } catch (Exception e) {
                }
            }

            return result;
        }//doInBackground(Void...)

        @Override
        protected void onCancelled() {
            super.onCancelled();

            mProgressBar.setVisibility(View.GONE);

            // Clearing the field lets the send button work and allows a later reload.
            mAppIconsLoader = null;
        }//onCancelled()

        @Override
        protected void onPostExecute(List<IconRequestListItems> result) {
            super.onPostExecute(result);

            mProgressBar.setVisibility(View.GONE);

            // Replaces the adapter contents with the sorted, filtered result.
            mAdapter.updateList(result);

            mAppIconsLoader = null;
        }
    }//AppIconsLoader

    /**
     * Builds the request text and zip on a background thread and reports both to the host,
     * bracketed by `onPreExecute2` and `onPostExecute2`.
     */
    public class sendApps extends AsyncTask<Void, Void, StringBuilder> {
        /**
         * Remains null when the list is empty, and is passed to the host as null in that case.
         */
        private File mTargetZipFile;

        @Override
        protected void onPreExecute() {
            if (mCallbacks != null) {
                mCallbacks.onPreExecute2();
            }
        }


        @Override
        protected StringBuilder doInBackground(Void... voids) {
            // The network check gates only the remote upload, which runs on its own thread and is
            // not awaited.
            if (NetworkUtil.getNetworkState(ThemeApp.getAppContext())) {
                startSQL();
            }

            File cacheDir = Files.getExternalCacheDir(ThemeApp.getAppContext(), "IconRequest");
            File cacheDirFiles = new File(cacheDir, "files");

            // Wipes the previous request's staging files, then recreates the `files` subdirectory.
            IconRequestFrag.deleteDirectory(cacheDir);

            cacheDirFiles.mkdirs();

            StringBuilder sb = new StringBuilder();
            StringBuilder stringBuilderXML = new StringBuilder();
            int amount = 0;

            sb.append("I am using " + Build.DEVICE + " with Android version " + Build.VERSION.RELEASE + "\n\n");
            sb.append("Please add these apps to your list of request :" + "\n\n");

            List<IconRequestListItems> appList = mAdapter.getList();

            for (int i = 0; i < appList.size(); i++) {
                // The drawable name is the label lowercased with spaces turned to underscores, so
                // "My App" becomes "my_app", matching the PNG file name written below; labels that
                // map to the same name share one file, and the later one overwrites it.
                stringBuilderXML.append("<!-- " + appList.get(i).getName() + " -->\n" +
                        "<item component=\"ComponentInfo{" +
                        appList.get(i).getPkgname() +
                        "/" +
                        appList.get(i).getClassname() +
                        "}\" drawable=\"" +
                        appList.get(i).getName().replace(" ", "_").toLowerCase() +
                        "\"/>" + "\n");

                sb.append(appList.get(i).getName() + "\n");
                sb.append(appList.get(i).getPkgname() + "/" + appList.get(i).getClassname() + "\n");
                sb.append("https://play.google.com/store/apps/details?id=" + appList.get(i).getPkgname() + "\n");
                sb.append("\n");
                sb.append("\n");


                final Drawable icon = appList.get(i).getImage();
                // Adaptive and vector icons are drawn into a bitmap of their own size.
                Bitmap bitmap = icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap()
                        : DrawableKt.toBitmap(icon, icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), null);
                try (FileOutputStream fOut = new FileOutputStream(new File(cacheDirFiles, appList.get(i).getName().replace(" ", "_").toLowerCase() + ".png"))) {
                    // The quality value is ignored for PNG, which is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                }
                // Counts every list entry, even one whose PNG failed to write.
                amount = amount + 1;
            }

            // With no entries, no XML or zip is written: the text holds only the header lines, and
            // the zip stays null.
            if (amount != 0) {
                try (FileWriter fstream = new FileWriter(new File(cacheDirFiles, "appfilter.xml"));
                     BufferedWriter out = new BufferedWriter(fstream)) {
                    out.write(stringBuilderXML.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed XML write returns null, so the host receives a null result along
                    // with whatever zip field is set.
                    return null;
                }

                // The temp zip expires a day from now, and cleanup is scheduled one second after
                // that.
                long tempFileExpirationDate = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
                mTargetZipFile = TempFileProvider.newTempFile(ThemeApp.getAppContext(),
                        tempFileExpirationDate,
                        Build.DEVICE + "-" + Build.VERSION.RELEASE, ".zip", null);

                // Keeping the structure prefixes entries with the directory name, e.g.
                // "files/appfilter.xml" and "files/my_app.png"; the boolean result is ignored.
                IconRequestFrag.createZipFile(cacheDirFiles, true, mTargetZipFile);
                // Removes the staging files once they are zipped; the zip itself lives in the temp
                // file.
                IconRequestFrag.deleteDirectory(cacheDirFiles);

                TempFilesCleanerService.scheduleToCleanupTempFiles(ThemeApp.getAppContext(), tempFileExpirationDate + DateUtils.SECOND_IN_MILLIS);
            }
            return sb;
        }


        @Override
        protected void onPostExecute(StringBuilder result) {
            if (mCallbacks != null) {
                mCallbacks.onPostExecute2(result, mTargetZipFile);
            }
        }
    }


    /**
     * Implemented by the host activity to show progress and to receive the request text and zip
     * file.
     */
    public interface TaskCallbacks {
        void onPreExecute2();

        void onPostExecute2(StringBuilder result, File zipFile);
    }


    /**
     * Fire-and-forget: the thread is neither joined nor cancelled.
     */
    public void startSQL() {
        Thread background = new Thread(new Runnable() {
            public void run() {
                sendToSQL();
            }

        });
        background.start();
    }

    /**
     * Sends one form POST per launcher activity, with no filtering by the theme. Every post
     * carries the same date string, formatted once from the time captured at the start. An
     * exception outside `sendData`, such as a failing label load, stops the remaining posts and is
     * sent to the crash reporter.
     */
    public void sendToSQL() {
        PackageManager packageManager = ThemeApp.getAppContext().getPackageManager();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> packageList = PackageManagerHelper.queryIntentActivities(ThemeApp.getAppContext(), mainIntent, 0);
        if (packageList != null && !packageList.isEmpty()) {
            try {
                int size = packageList.size();
                Calendar c = Calendar.getInstance();
                System.out.println("Current time => " + c.getTime());

                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");


                for (int x = 0; x < size; x++) {
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<>(7);
                    ResolveInfo resolveInfo = packageList.get(x);
                    String app_name = resolveInfo.loadLabel(packageManager).toString();
                    String app_package = resolveInfo.activityInfo.packageName;
                    String app_activity = resolveInfo.activityInfo.name;
                    String device = android.os.Build.DEVICE;
                    String version = android.os.Build.VERSION.RELEASE;
                    String theme = ThemeApp.getAppContext().getResources().getString(R.string.app_name);
                    String formattedDate = df.format(c.getTime());

                    nameValuePairs.add(new BasicNameValuePair("name", app_name));
                    // The "activity" field carries the package name and "class" carries the
                    // activity name.
                    nameValuePairs.add(new BasicNameValuePair("activity", app_package));
                    nameValuePairs.add(new BasicNameValuePair("class", app_activity));
                    nameValuePairs.add(new BasicNameValuePair("device", device));
                    nameValuePairs.add(new BasicNameValuePair("version", version));
                    nameValuePairs.add(new BasicNameValuePair("theme", theme));
                    nameValuePairs.add(new BasicNameValuePair("date", formattedDate));
                    sendData(nameValuePairs);
                }
            } catch (Exception e) {
                Crashlytics.getInstance().core.logException(e);
            }
        }
        Log.i(FRAG_TAG, "Done!");
    }

    private void sendData(ArrayList<NameValuePair> nameValuePairs) {
        //http post
        try {
            // A new client is created for every request.
            HttpClient httpclient = new DefaultHttpClient();
            // Disables "Expect: 100-continue", so the body is sent without waiting for an interim
            // response.
            HttpProtocolParams.setUseExpectContinue(httpclient.getParams(), false);
            HttpPost httppost = new HttpPost("https://www.requests.example/usericons.php");
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            StatusLine statusLine = response.getStatusLine();
            // Only the status line is logged; the response body is not read.
            Log.i("postData", statusLine.toString());
        } catch (Exception e) {
            Crashlytics.getInstance().core.logException(e);
            Log.e("log_tag", "Error:  " + e.toString());
        }
    }

    // Deletes path with all its files and subdirectories; returns whether path itself was deleted.
    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            // Recurses depth-first so each subdirectory is emptied before its own `delete()`,
            // which fails on a non-empty directory. For a path that does not exist, the result of
            // `path.delete()` is false.
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (path.delete());
    }

    /**
     * Method: createZipFile
     * Description: This function takes the source path and creates a
     * directory structure zip file at the output location.
     */
    public static boolean createZipFile(File src_path,
                                        boolean keepDirectoryStructure,
                                        File out_file) {
        boolean blnRet = false;

        // 1. Check file structure
        if (src_path.canRead() && src_path.canWrite()) {
            try (ZipOutputStream zip_out = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(out_file), BUFFER))) {
                // True keeps the source directory name as the path prefix via `zipFile`; false
                // flattens every file in the tree to its bare name at the zip root via
                // `zip_folder`.
                if (keepDirectoryStructure) {
                    zipFile(src_path, zip_out, "");
                } else {
                    File[] files = src_path.listFiles();
                    for (File file : files) {
                        zip_folder(file, zip_out);
                    }
                }
                // True only when writing finished and the stream closed without an IOException.
                blnRet = true;
            } catch (FileNotFoundException e) {
                Crashlytics.getInstance().core.logException(e);
                blnRet = false;
            } catch (IOException e) {
                Crashlytics.getInstance().core.logException(e);
                blnRet = false;
            }
        }
        return blnRet;
    }

    /**
     * Each directory level appends its own name and "/" to `relPath`, and files become entries
     * named `relPath` plus their name; missing paths and empty directories add nothing.
     */
    public static void zipFile(File file, ZipOutputStream out, String relPath)
            throws IOException {

        // no file/directory exists
        if (!file.exists())
            return;

        byte[] buf = new byte[1024];

        // make a list of child files if file is a directory
        String[] files = file.list();

        // write files if file is not a directory
        if (file.isFile()) {
            FileInputStream in = new FileInputStream(file.getAbsolutePath());

            try {
                // set zip entry within path
                out.putNextEntry(new ZipEntry(relPath + file.getName()));

                // write inflated file
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (ZipException e) {
                Crashlytics.getInstance().core.logException(e);
            } finally {
                if (out != null) out.closeEntry();
                if (in != null) in.close();
            }
        } else if (files.length > 0) { // ignore directories without child files

            // run through child files/directories
            for (String name : files) {
                zipFile(new File(file, name), out, relPath + file.getName() + "/");
            }
        }

    }


    /**
     * Recursively writes every file under the given path as an entry named only by its file name,
     * dropping all directory levels.
     */
    private static void zip_folder(File file, ZipOutputStream zout) throws
            FileNotFoundException, IOException {
        byte data[] = new byte[BUFFER];

        if (file.isFile()) {
            ZipEntry entry = new ZipEntry(file.getName());
            zout.putNextEntry(entry);

            //bufferedstreams saves a lot of time; IO access takes much time
            BufferedInputStream instream = new BufferedInputStream(new FileInputStream(file));
            int count;
            while ((count = instream.read(data, 0, BUFFER)) != -1) {
                zout.write(data, 0, count);
            }

            zout.closeEntry();
            instream.close();
        } else if (file.isDirectory()) {
            String list[] = file.list();
            int len = list.length;
            for (int i = 0; i < len; i++) {
                zip_folder(new File(file.getPath() + "/" + list[i]), zout);

            }
        }

    }
}

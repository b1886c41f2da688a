/*
 * Shows a set of server snapshots in a swipeable pager, opening at the page index passed in the
 * intent, with the snapshot list read from the shared Dropbox singleton under the key
 * "SrvSnapshotVo". Each page change retitles the toolbar from that snapshot and enables or
 * disables the lock, unlock and delete menu items to match its locked flag. Menu actions start
 * network tasks for delete, lock and unlock and edit the in-memory list to match, while download
 * streams the image into a folder on external storage and hands it to the media scanner. Leaving
 * by back or home reports whether anything changed and drops the shared list. The list and current
 * page are saved in the state bundle so a recreated activity rebuilds the pager from them.
 */
package com.zalvono.dscam.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.SnapshotFragmentAdapter;
import com.zalvono.dscam.misc.Dropbox;
import com.zalvono.dscam.models.LoginModel;
import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot;
import android.os.AsyncTask;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.tasks.SrvSnapshotDeleteTask;
import com.zalvono.dscam.tasks.SrvSnapshotLockTask;
import com.zalvono.dscam.tasks.SrvSnapshotUnLockTask;
import com.zalvono.dscam.vos.svswebapi.snapshot.SrvSingleSnapshotVo;
import com.zalvono.dscam.vos.svswebapi.snapshot.SrvSnapshotVo;
import com.zalvono.sylib.util.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

public class SnapshotViewerActivity extends ToolbarActivity {
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of free space are required before a download is
     * attempted.
     */
    private static final long LOW_STORAGE_THRESHOLD = 10 * 1024 * 1024;

    /**
     * Start page from the "offset" extra; Bundle.getInt yields 0 when that key is absent.
     */
    private int offset = 0;
    /**
     * The delete, lock and unlock handlers edit vo.data.data in place and then refresh the adapter
     * or menu, so this list is what the title and menu state are read from.
     */
    public SrvSnapshotVo vo = null;

    /**
     * Handed to setResult when the user leaves after any delete, lock or unlock request, so the
     * caller can reload its data.
     */
    public static final int RESULT_CODE_DATA_CHANGED = 4371;

    private PlaceholderFragment mPlaceHolderFrag = null;
    SnapshotFragmentAdapter fragmentAdapter = null;

    /**
     * Set before each network task is executed, so it is true even if the server request later
     * fails.
     */
    private boolean dataChanged = false;

    /**
     * Assigned in onCreateOptionsMenu; updateMenuItemStatus dereferences all three, so it needs
     * the menu to have been created first.
     */
    MenuItem mMenuLock = null;
    MenuItem mMenuUnlock = null;
    MenuItem mMenuDel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapshot_viewer);

        setToolBar(R.id.toolbar);
        setDisplayHomeAsUpEnabled(true);

        // Runs first so that offset and vo are filled before either branch below reads them.
        handleIntent(getIntent());
        // On a fresh start the pager opens at the intent's offset and the holder fragment is added
        // to the container.
        if (savedInstanceState == null) {
            updateTitle(offset);
            mPlaceHolderFrag = new PlaceholderFragment();
            fragmentAdapter = new SnapshotFragmentAdapter(getSupportFragmentManager());
            fragmentAdapter.setVo(vo);
            mPlaceHolderFrag.setAdapter(fragmentAdapter, getSupportFragmentManager(), offset);
            getSupportFragmentManager().beginTransaction().add(R.id.container, mPlaceHolderFrag).commit();
        }
        else{
            // On recreation the list comes from the saved bundle rather than the Dropbox entry,
            // and replace swaps out whatever fragment the manager restored in the container for a
            // new holder bound to the new adapter.
            vo = (SrvSnapshotVo)savedInstanceState.get("vo");
            // The saved list is empty once every snapshot was deleted, and then no title is read.
            if (!vo.data.data.isEmpty()) {
                updateTitle(savedInstanceState.getInt("item"));
            }
            mPlaceHolderFrag = new PlaceholderFragment();
            fragmentAdapter = new SnapshotFragmentAdapter(getSupportFragmentManager());
            fragmentAdapter.setVo(vo);
            mPlaceHolderFrag.setAdapter(fragmentAdapter, getSupportFragmentManager(), savedInstanceState.getInt("item"));
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mPlaceHolderFrag).commit();
        }

        // Registered after the fragment exists; the fragment keeps the listener and attaches it
        // once its pager view is created.
        mPlaceHolderFrag.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Errors are swallowed, for example an index out of range or menu items that are
                // still null because the menu is not yet built.
                try {
                    updateMenuItemStatus(vo.data.data.get(position).locked);
                    updateTitle(position);
                } catch (Exception e){}

            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
     }

    @Override
    protected void onStart() {
        super.onStart();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the visible page so that onCreate can reopen the pager at it.
        outState.putInt("item", mPlaceHolderFrag.viewPager.getCurrentItem());
        outState.putSerializable("vo", vo);
    }



    /**
     * createdTm holds seconds; multiplying by 1000L turns it into milliseconds as a long. The
     * title reads "time day camera", with the time as kk:mm:ss and the day as yy-MM-dd.
     */
    private void updateTitle(int position){
        SrvSingleSnapshotVo singleSnapShotVo = vo.data.data.get(position);
        String camName = singleSnapShotVo.camName;
        Date date = new Date(singleSnapShotVo.createdTm * 1000L);
        String time = DateFormat.format("kk:mm:ss", date).toString();
        String day = DateFormat.format("yy-MM-dd", date).toString();
        getSupportActionBar().setTitle(time + " " + day + " " + camName);
    }

    /**
     * Offset and list are read only when the intent carries extras; otherwise both fields keep
     * their current values.
     */
    private void handleIntent(Intent intent){
        Bundle extras = intent.getExtras();
        if(extras != null) {
            offset = extras.getInt("offset");
            vo = (SrvSnapshotVo)Dropbox.getInstance().get("SrvSnapshotVo");
        }
    }

    @Override
    public void onNewIntent( Intent intent ) {
        // setIntent makes later getIntent calls return this intent; only the offset and vo fields
        // are refreshed here.
        setIntent(intent);
        handleIntent( intent );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The three permission flags decide which snapshot actions appear in the menu.
        LoginModel loginModel = LoginModel.getInstance();

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_snapshot_viewer, menu);
        mMenuDel = menu.findItem(R.id.snap_delete);
        mMenuLock = menu.findItem(R.id.snap_lock);
        mMenuUnlock = menu.findItem(R.id.snap_unlock);

        // remove corresponding menu if permission denied
        if (!loginModel.getAllowSnapshotLock()) {
            // Hidden items are skipped by updateMenuItemStatus because it checks isVisible first.
            mMenuLock.setVisible(false);
            mMenuUnlock.setVisible(false);
        }
        if (!loginModel.getAllowSnapshotDelete()) {
            mMenuDel.setVisible(false);
        }
        if (!loginModel.getAllowSnapshotDownload()) {
            menu.findItem(R.id.snap_download).setVisible(false);
        }

        // remove menu tab if no permission is set
        if (!loginModel.getAllowSnapshotLock() &&
                !loginModel.getAllowSnapshotDelete() &&
                !loginModel.getAllowSnapshotDownload()) {
            // With no permission at all the whole submenu is hidden too.
            menu.findItem(R.id.submenu_item).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // After every snapshot has been deleted the list is empty, so no locked flag is read and
        // the menu items keep their last state.
        if (!vo.data.data.isEmpty()) {
            updateMenuItemStatus(vo.data.data.get(mPlaceHolderFrag.viewPager.getCurrentItem()).locked);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only the positive button acts; the negative button matches no case in the switch, so it just
     * closes the dialog.
     */
    private void confirmDelete(final Vector<String> fids) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        if (fids.size() > 0) {
                            doDelete(fids);
                        }
                        break;
                }
            }
        };
        new AlertDialog.Builder(this)
                .setMessage(R.string.delete_select)
                .setPositiveButton(R.string.str_yes, dialogClickListener)
                .setNegativeButton(R.string.str_no, dialogClickListener)
                .show();
    }

    private void doDelete(Vector<String> ids) {
        SrvSnapshotDeleteTask deleteTask = new SrvSnapshotDeleteTask();
        deleteTask.setIds(ids);
        // Only the first id is captured for local removal, even though every id is sent to the
        // server.
        final String id = ids.get(0);

        deleteTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                // Record ids are compared after replacing '_' with ':', the same form sent to the
                // server, and locked entries are never removed locally.
                for(int i=0; i<vo.data.data.size(); i++){
                    SrvSingleSnapshotVo singleVo = vo.data.data.get(i);
                    String recordId = singleVo.recordId.replace("_", ":");
                    if(!singleVo.locked && recordId.equals(id)){
                        vo.data.data.remove(i);
                    }
                }
                // With no pages left the title is cleared, because updateTitle would have no entry
                // to read.
                if (fragmentAdapter.getCount() == 0) {
                    getSupportActionBar().setTitle("");
                }
                fragmentAdapter.notifyDataSetChanged();
                if (fragmentAdapter.getCount() > 0) {
                    // Clamps the page to the last index; deleting the last of three pages while on
                    // index 2 gives min(2, 1) = 1. invalidateOptionsMenu then reruns
                    // onPrepareOptionsMenu to refresh the item states.
                    updateTitle(Math.min(mPlaceHolderFrag.getCurrentItem(), vo.data.data.size() - 1));
                    invalidateOptionsMenu();
                }
            }
        });

        dataChanged = true;
        deleteTask.execute();
    }

    private void doLock(Vector<String> ids){
        SrvSnapshotLockTask lockTask = new SrvSnapshotLockTask();
        lockTask.setIds(ids);

        // Nothing happens on completion; the caller sets the local locked flag right after
        // starting the task, without waiting for the server.
        lockTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
            @Override
            public void onComplete(Void aVoid) {}
        });
        dataChanged = true;
        lockTask.execute();
    }

    private void doUnlock(Vector<String> ids){
        SrvSnapshotUnLockTask unlockTask = new SrvSnapshotUnLockTask();
        unlockTask.setIds(ids);

        unlockTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
            @Override
            public void onComplete(Void aVoid) {}
        });
        dataChanged = true;
        unlockTask.execute();
    }

    @Override
    public void onBackPressed() {
        // Mirrors the home-button path below: set the result if needed, drop the shared list, then
        // finish.
        if (dataChanged) {
            setResult(RESULT_CODE_DATA_CHANGED);
        }
        Dropbox dropbox = Dropbox.getInstance();
        try{
            // Removal errors are ignored so the activity still finishes.
            dropbox.remove("SrvSnapshotVo");
        } catch (Exception e){}
        finish();
    }

    /**
     * Lock is enabled only for an unlocked snapshot, unlock only for a locked one, and delete only
     * for an unlocked one; with blLocked true that gives lock off, unlock on, delete off.
     */
    public void updateMenuItemStatus(boolean blLocked){

        if (mMenuLock.isVisible()) {
            mMenuLock.setEnabled(!blLocked);
        }

        if (mMenuUnlock.isVisible()) {
            mMenuUnlock.setEnabled(blLocked);
        }

        if (mMenuDel.isVisible()) {
            mMenuDel.setEnabled(!blLocked);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up button leaves exactly as the back key does.
        if(id == android.R.id.home){
            if (dataChanged) {
                setResult(RESULT_CODE_DATA_CHANGED);
            }
            Dropbox dropbox = Dropbox.getInstance();
            try{
                dropbox.remove("SrvSnapshotVo");
            } catch (Exception e){}
            finish();
            return true;
        }

        // Every remaining action needs a current snapshot, so with no pages left the selection is
        // consumed and ignored.
        if (fragmentAdapter.getCount() == 0) {
            return true;
        }

        Vector<String> ids = new Vector<String>();
        SrvSingleSnapshotVo singleVo = vo.data.data.get(mPlaceHolderFrag.getCurrentItem());
        // The server form of the record id uses ':' where the stored form has '_'.
        ids.add(singleVo.recordId.replace('_', ':'));

        switch (id) {
            case R.id.snap_delete:
                if (ids.size() > 0) {
                    confirmDelete(ids);
                }
                return true;
            case R.id.snap_lock:
                if (ids.size() > 0) {
                    doLock(ids);
                    // The local flag changes as soon as the request is started;
                    // invalidateOptionsMenu then swaps which of lock and unlock is enabled.
                    singleVo.locked = true;
                    vo.data.data.set(mPlaceHolderFrag.getCurrentItem(), singleVo);
                    invalidateOptionsMenu();
                }

                return true;
            case R.id.snap_unlock:
                if (ids.size() > 0) {
                    doUnlock(ids);
                    singleVo.locked = false;
                    vo.data.data.set(mPlaceHolderFrag.getCurrentItem(), singleVo);
                    invalidateOptionsMenu();
                }

                return true;
            case R.id.snap_download: {
                File externalStorageDir = Environment.getExternalStorageDirectory();

                // check there is enough storage on phone
                if (!hasEnoughStorage(externalStorageDir.getPath())) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.str_snapshot)
                            .setMessage(R.string.error_space_not_enough)
                            .show();

                    return true;
                }

                // create file directory
                File datadir = new File(Environment.getExternalStorageDirectory(), "DScam");
                // mkdir creates only this last folder level; an error dialog is shown if it
                // cannot.
                if (!datadir.exists() && !datadir.mkdir()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.str_snapshot)
                            .setMessage(R.string.error_operation_failed)
                            .show();

                    return true;
                }

                // generate file name
                String filename = singleVo.camName + "_" + singleVo.createdTm;
                File tempFile = new File(datadir, filename + ".jpg");

                // file already exist
                int count = 0;
                while (tempFile.exists()) {
                    count++;
                    tempFile = new File(datadir, filename + "_" + count + ".jpg");
                }
                final File f = tempFile;

                // If the file cannot be created, mkdir is tried again; when that returns false,
                // which also happens when the folder already exists, an error dialog ends the
                // action.
                try {
                    // create new file
                    if (!f.createNewFile()) {
                        throw new IOException("create file failed");
                    }
                } catch (IOException e) {
                    if (!datadir.mkdir()) {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.str_snapshot)
                                .setMessage(R.string.error_operation_failed)
                                .show();

                        return true;
                    }
                }

                // do download
                AsyncTask<Integer, Void, Void> downloadTask = new AsyncTask<Integer, Void, Void>() {
                    // Written on the background thread and read in onPostExecute on the UI thread
                    // after doInBackground returns.
                    private boolean failed = false;

                    @Override
                    protected Void doInBackground(Integer ... params) {
                        // params[0] is the snapshot id passed to execute below.
                        ApiSrvSnapshot<InputStream> request = apiRequestBuild(params[0]);

                        FileOutputStream fos;
                        // fos connect to output file
                        try {
                            fos = new FileOutputStream(f);
                        } catch (FileNotFoundException e1) {
                            return null;
                        }

                        InputStream is = null; // input stream
                        final int BUFFER_SIZE = 4096;
                        byte[] buffer = new byte[BUFFER_SIZE];   // one block
                        int r;  // read byte number

                        try {
                            // call api
                            int total = 0;
                            is = request.call();
                            // Copies in 4096-byte blocks until read returns 0 or -1.
                            while (0 < (r = is.read(buffer))) {
                                fos.write(buffer, 0, r);
                                total += r;
                            }
                        } catch (Exception ioe) {
                            // Any failure while calling the API or copying marks the download as
                            // failed rather than propagating.
                            ioe.printStackTrace();
                            failed = true;
                        } finally {
                            // Both streams are closed on every path; is is still null if the API
                            // call itself threw.
                            IOUtils.closeSilently(fos);
                            IOUtils.closeSilently(is);
                        }

                        if (failed) {
                            // The partly written file is removed so no truncated image is left in
                            // the folder.
                            f.delete();
                            return null;
                        }

                        // notify media scanner download file is done
                        MediaScannerConnection.scanFile(SnapshotViewerActivity.this.getApplicationContext(), new String[]{f.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                intent.setData(uri);
                                SnapshotViewerActivity.this.sendBroadcast(intent);
                            }
                        });
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Shown after every return from doInBackground; a failed download reports
                        // an error instead.
                        if (failed) {
                            Toast.makeText(SnapshotViewerActivity.this, R.string.error_operation_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(SnapshotViewerActivity.this, R.string.note_snapshot_saved, Toast.LENGTH_SHORT).show();
                    }
                };

                // execute download async task
                downloadTask.execute(singleVo.id);
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the download request: the snapshot API's "Download" method, version 1, with the id
     * sent as a string parameter, expecting an InputStream response.
     */
    private ApiSrvSnapshot<InputStream> apiRequestBuild(int snapshotId) {
        ApiSrvSnapshot<InputStream> request = new ApiSrvSnapshot<InputStream>(InputStream.class);
        request.setApiName("SYNO.SurveillanceStation.SnapShot")
                .setApiMethod("Download")
                .setApiVersion(1)
                .putParam("id", Integer.toString(snapshotId));

        return request;
    }

    private boolean hasEnoughStorage(String dir) {
        return getAvailableStorage(dir) >= LOW_STORAGE_THRESHOLD;
    }

    /**
     * Free bytes are available blocks times block size, both widened to long first; 3,000,000
     * blocks of 4096 bytes is 12,288,000,000, beyond int range. A RuntimeException from StatFs,
     * such as for a bad path, yields 0.
     */
    private long getAvailableStorage(String dir) {
        try {
            StatFs stat = new StatFs(dir);
            return (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
        } catch (RuntimeException ex) {

        }
        return 0;
    }

    /**
     * Fragment hosting the snapshot view pager.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The adapter, start page and listener are held here until onCreateView builds the pager.
         */
        private int offset = 0;
        private SnapshotFragmentAdapter fragmentAdapter = null;
        private ViewPager.OnPageChangeListener onPageChangeListeneristener;
        public ViewPager viewPager;
        private FragmentManager fragmentManager;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Applies the stored adapter, start page and listener to the new pager.
            View rootView = inflater.inflate(R.layout.fragment_snapshot_viewer, container, false);
            viewPager = rootView.findViewById(R.id.pager);

            viewPager.setAdapter(fragmentAdapter);
            viewPager.setCurrentItem(offset, true);
            // Keeps up to three pages on each side of the current one alive.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setOnPageChangeListener(onPageChangeListeneristener);

            return rootView;
        }

        /**
         * Needs the view to exist; viewPager is null before onCreateView.
         */
        public int getCurrentItem(){
            return viewPager.getCurrentItem();
        }

        /**
         * Stored for onCreateView and also attached at once if the pager already exists.
         */
        public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
            onPageChangeListeneristener = listener;
            if (viewPager != null) {
                viewPager.setOnPageChangeListener(listener);
            }
        }

        /**
         * Applied directly when the pager exists; otherwise kept for onCreateView, which is the
         * path the activity takes because it calls this before committing the fragment.
         */
        public void setAdapter(SnapshotFragmentAdapter adapter, FragmentManager m, int i) {
            if (viewPager != null) {
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(i);
                viewPager.setOffscreenPageLimit(3);
            }
            else {
                fragmentAdapter = adapter;
                fragmentManager = m;
                offset = i;
            }
        }
    }
}

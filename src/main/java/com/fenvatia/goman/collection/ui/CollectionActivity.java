/*
 * Shows the logged-in user's collected commodities in a list headed by the user's nickname and
 * avatar, and lets the user change that avatar. Each network call runs on the application's fast
 * thread pool and posts its result back with runOnUiThread, and commodityList and collectAdapter
 * are changed in those posted callbacks. loadCollect appends further pages. loadCollectResume adds
 * entries that are new in page 0 on each later resume. Both end by calling getPersionData to
 * refresh the header. An avatar change goes camera then crop, or straight to a gallery pick, and
 * ends in the PHOTO_PICKED_WITH_DATA result, which saves the bitmap locally, records it under
 * "mypic" and uploads it.
 */
package com.fenvatia.goman.collection.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.MainActivity;
import com.fenvatia.goman.R;
import com.fenvatia.goman.collection.adapter.CollectAdapter;
import com.fenvatia.goman.collection.adapter.LoginListener;
import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.login.ui.LoginActivity;
import com.fenvatia.goman.model.Commodity;
import com.fenvatia.goman.model.UserInfo;
import com.fenvatia.goman.productinfo.ui.ProductInfoActivity;
import com.fenvatia.goman.setting.ui.SettingActivity;
import com.fenvatia.goman.ui.view.GoManDialog;
import com.fenvatia.goman.ui.view.MyProgressDialog;
import com.fenvatia.goman.util.AsyncImageLoader;
import com.fenvatia.goman.util.FileUtils;
import com.fenvatia.goman.util.ImageUtil;
import com.fenvatia.goman.util.StringUtil;
import com.fenvatia.goman.util.TakePhotoUtils;
import com.fenvatia.goman.util.Utils;
import com.fenvatia.goman.util.Waitingdialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Runs inside a parent activity: getParent is cast to MainActivity for back handling and is used
 * for transitions. It is also registered with SettingActivity as a LoginListener.
 */
public class CollectionActivity extends Activity implements View.OnClickListener, LoginListener {

    private ListView lvCollect;// 收藏列表

    /** 我的收藏的数据 */
    private List<Commodity> commodityList;
    private int size = 30;// 一次请求的数量
    private int pageIndex = 0;// 第几次请求

    /**
     * Views inside the list header inflated in init; tv_name and iv_photo are filled by
     * getPersionData and by avatar changes.
     */
    TextView tv_name;
    ImageView iv_photo;
    RelativeLayout photo_bg;

    private CollectAdapter collectAdapter;
    /**
     * Built in onCreate before any load runs, because every CollectAdapter created later and the
     * header avatar download use it.
     */
    AsyncImageLoader asyncImageLoader;
    ImageView title_left;
    TextView tvTitle;

    /**
     * Only its width is read, in init, to pick the header layout.
     */
    Display display;
    /**
     * Avatar bitmap taken from the last PHOTO_PICKED_WITH_DATA result; being a field, it keeps its
     * value between results.
     */
    Bitmap backPhoto = null;
    // 请求码
    private final static int CAMERA_WITH_DATA = 3023;
    private final static int PHOTO_PICKED_WITH_DATA = 3021;

    /**
     * Request code used when opening ProductInfoActivity; its result carries the commodities
     * removed there.
     */
    private final int DELETE_REFRESH = 3;

    /**
     * Folder on external storage where camera shots are written before cropping; it is created on
     * demand in picChoseDialog.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    private File mCurrentPhotoFile;// 照相机拍照得到的图片
    /**
     * Target file for cropped or picked avatars in the avatar folder; it is only assigned in init
     * when an SD card is present, and it is read back in the PHOTO_PICKED_WITH_DATA result.
     */
    private File tempFile;

    /**
     * Builds the views first. Without a login id it sends the user to LoginActivity with request
     * code 2, whose result loads once a login id exists; otherwise it loads the first page
     * straight away. The image loader is made before loadCollect because the adapter that
     * loadCollect creates needs it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_activity);
        init();
        asyncImageLoader = new AsyncImageLoader(((GoManApplication) getApplication()).getSlowThreadPool());
        String loginId = Controller.getLoginId(this);
        // Registers this activity so manageData can be called back to empty the held list.
        SettingActivity.setLoginListener(this);
        if (StringUtil.isEmpty(loginId)) {
            startActivityForResult(new Intent(this, LoginActivity.class), 2);

        } else { // 查询收藏
            loadCollect();
        }
    }

    // 查询商品收藏列表
    public void loadCollect() {
        // Shown before the background query and dismissed on the UI thread in both the success and
        // the error path.
        final MyProgressDialog myProgressDialog = new MyProgressDialog(this, R.style.myProgressDialog);
        myProgressDialog.show();
        if (commodityList != null) {
            // The page index comes from how many items are already held, using integer division,
            // read here on the UI thread that changes the list. With 45 items and a page size of
            // 30 this gives 1, so the second page is requested.
            pageIndex = commodityList.size() / size;
        }
        // Copied to a final local so the Runnable sends the page computed now, even if pageIndex
        // changes before it runs.
        final int page = pageIndex;

        ((GoManApplication) getApplication()).getFastThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String cookie = Controller.getLoginId(CollectionActivity.this);
                    final List<Commodity> list = ((GoManApplication) getApplication()).getController()
                            .queryCommodityCollect(cookie, size, page);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty page shows the no-collection toast and detaches the
                            // adapter from the list view.
                            if (list == null || list.isEmpty()) {
                                Toast.makeText(CollectionActivity.this, R.string.no_collection, Toast.LENGTH_SHORT)
                                        .show();
                                lvCollect.setAdapter(null);
                            } else {
                                // With items already held, the page is appended to the same list
                                // object the adapter wraps, so notifying is enough. Otherwise a
                                // new list and adapter are made, which is also the path taken
                                // after manageData emptied the list.
                                if (commodityList != null && !commodityList.isEmpty()) {
                                    commodityList.addAll(list);
                                    collectAdapter.notifyDataSetChanged();
                                } else {
                                    commodityList = new ArrayList<Commodity>();
                                    commodityList.addAll(list);
                                    collectAdapter = new CollectAdapter(commodityList, CollectionActivity.this,
                                            asyncImageLoader);
                                    lvCollect.setAdapter(collectAdapter);
                                }
                            }
                            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                                myProgressDialog.dismiss();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CollectionActivity.this, R.string.data_error, Toast.LENGTH_SHORT).show();
                            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                                myProgressDialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
        // Runs alongside the collection query, not after it, to refresh the header name and
        // avatar.
        getPersionData();
    }

    /**
     * Sets up the title bar, the list with its header and the item click handler. It must run
     * before any load, because the load callbacks use lvCollect, tv_name and iv_photo.
     */
    public void init() {
        // 设置标题
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        title_left = (ImageView) findViewById(R.id.title_left);

        tvTitle.setText(getResources().getString(R.string.collection));
        title_left.setImageResource(R.drawable.btn_setting);
        title_left.setVisibility(View.VISIBLE);
        title_left.setOnClickListener(this);

        lvCollect = (ListView) findViewById(R.id.lvCollect);

        display = getWindowManager().getDefaultDisplay();
        RelativeLayout headview;
        // Screens wider than 320 pixels get the normal header and narrower ones the small one; a
        // 480-wide display, for example, uses collect_headview.
        if (display.getWidth() > 320) {
            headview = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.collect_headview, null);
        } else {
            headview = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.collect_headview_small, null);
        }

        tv_name = (TextView) headview.findViewById(R.id.tv_name);
        iv_photo = (ImageView) headview.findViewById(R.id.iv_head);
        photo_bg = (RelativeLayout) headview.findViewById(R.id.photo_bg);
        iv_photo.setOnClickListener(this);
        lvCollect.addHeaderView(headview);

        // A previously saved avatar file is shown at once, before getPersionData returns.
        String picFile = Utils.getPreference(this, "mypic");
        if (FileUtils.isFileExist(picFile)) {
            Bitmap bmp = BitmapFactory.decodeFile(picFile);
            iv_photo.setImageBitmap(bmp);
        }
        lvCollect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Position 0 is the header, so item positions are shifted by one: tapping position
                // 3 opens the commodity at index 2.
                if (position >= 1) {
                    // ProductInfoActivity gets a copy of the list through its static field, so
                    // removals from that copy don't change commodityList; onResume clears that
                    // copy again.
                    ArrayList<Commodity> productList = new ArrayList<Commodity>();
                    productList.addAll(commodityList);
                    ProductInfoActivity.productList = productList;
                    Intent i = new Intent(CollectionActivity.this, ProductInfoActivity.class);
                    i.putExtra("index", position - 1);
                    // Started for a result so removals made in the detail screen can be applied in
                    // onActivityResult.
                    startActivityForResult(i, DELETE_REFRESH);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_up_no);
                }
            }
        });
        if (FileUtils.isExistSdCard()) {
            tempFile = new File(FileUtils.FILE_AVATARS + "temp" + ".jpg");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left:
            Intent i = new Intent(this, SettingActivity.class);
            startActivity(i);
            // The transition is set on the parent activity that hosts this one.
            getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_up_no);
            break;
        case R.id.iv_head:
            picChoseDialog();
            break;

        }
    }

    /**
     * Offers the camera or the gallery as the avatar source; each choice closes the dialog and
     * starts an activity whose result arrives in onActivityResult.
     */
    public void picChoseDialog() {
        final GoManDialog dialog = new GoManDialog(this, R.style.dialog, 0);
        dialog.setTitle("修改头像");
        View pView = LayoutInflater.from(this).inflate(R.layout.selfinfo_edit_pic_dialog_view, null);
        LinearLayout takePhoto = (LinearLayout) pView.findViewById(R.id.takePhoto);
        LinearLayout localPic = (LinearLayout) pView.findViewById(R.id.localPic);

        takePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TakePhotoUtils takePhotoUtils = new TakePhotoUtils(CollectionActivity.this);
                // 指定调用相机拍照后照片的储存路径
                PHOTO_DIR.mkdirs();
                // Kept in a field because the CAMERA_WITH_DATA result needs this path to start the
                // crop.
                mCurrentPhotoFile = new File(PHOTO_DIR, takePhotoUtils.getPhotoFileName());
                Intent intent = takePhotoUtils.doTakePhoto(mCurrentPhotoFile);
                startActivityForResult(intent, CAMERA_WITH_DATA);
                dialog.dismiss();
            }
        });

        localPic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // The gallery pick writes into tempFile, which is only assigned in init when an SD
                // card is present, so the pick is refused without one.
                if (!FileUtils.isExistSdCard()) {
                    Toast.makeText(CollectionActivity.this, "SD卡不存在", Toast.LENGTH_SHORT).show();
                } else {
                    TakePhotoUtils takePhotoUtils = new TakePhotoUtils(CollectionActivity.this);
                    // Asks for a 250 by 250 result, the same size used when cropping a camera
                    // shot.
                    Intent intent = takePhotoUtils.doPickPhotoFromGallery(tempFile, 250, 250);
                    startActivityForResult(Intent.createChooser(intent, "选择图片"), PHOTO_PICKED_WITH_DATA);
                }

            }
        });
        dialog.addContentView(pView);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the hosting MainActivity's exit instead of finishing only this
        // activity.
        MainActivity parent = (MainActivity) getParent();
        parent.exit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Result of the LoginActivity launched from onCreate; loading waits until a login id is
        // actually stored.
        case 2:
            if (resultCode == RESULT_OK) {
                String cookie = Controller.getLoginId(CollectionActivity.this);
                if (!StringUtil.isEmpty(cookie)) {
                    loadCollect();
                }
            }
            break;
        case DELETE_REFRESH:
            if (resultCode == RESULT_OK) {
                // remove(Object) matches by equals, so each deleted commodity is dropped from the
                // held list if an equal one is present; entries with no match are ignored.
                List<Commodity> deleteList = data.getParcelableArrayListExtra("deleteList");
                if (commodityList != null) {
                    for (Commodity commodity : deleteList) {
                        commodityList.remove(commodity);
                    }
                }
            }
            // The adapter is notified whatever the result code.
            collectAdapter.notifyDataSetChanged();
            break;
        case PHOTO_PICKED_WITH_DATA:
            // Any result other than a cancel is handled, so both a gallery pick and the crop that
            // follows a camera shot arrive here.
            if (resultCode != Activity.RESULT_CANCELED) {
                // A file in tempFile is preferred; the bitmap in the "data" extra is the fallback.
                if (tempFile.exists()) {
                    // 将作为头像的Bitmap
                    backPhoto = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
                } else {
                    if (data != null) {
                        backPhoto = data.getParcelableExtra("data");
                    }
                }
                if (backPhoto != null) {
                    final Waitingdialog progressDialog = new Waitingdialog(this, R.style.myProgressDialog);
                    // A random UUID name gives every new avatar its own file rather than
                    // overwriting the last one.
                    final String bigFileName = FileUtils.FILE_AVATARS + UUID.randomUUID() + ".jpg";
                    ImageUtil.saveHeadBmp(backPhoto, bigFileName);
                    // Stored under "mypic" so init and getPersionData show this local file instead
                    // of downloading the avatar.
                    Utils.setPreference(getBaseContext(), "mypic", bigFileName);
                    // Shown before the upload finishes, so the header changes even if the upload
                    // fails.
                    iv_photo.setImageDrawable(new BitmapDrawable(backPhoto));

                    ((GoManApplication) getApplication()).getFastThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            String cookie = Controller.getLoginId(CollectionActivity.this);
                            final String res = ((GoManApplication) getApplication()).getController().uploadAvastar(cookie,
                                    bigFileName);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The upload counts as successful only when the controller
                                    // returns exactly "1"; any other string shows the failure
                                    // toast, and the dialog is dismissed either way.
                                    if (res.equals("1")) {
                                        progressDialog.dismiss();
                                        Toast.makeText(CollectionActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        progressDialog.dismiss();
                                        Toast.makeText(CollectionActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                }
            }
            break;
        // The camera photo is passed on to cropping into tempFile. The crop returns under
        // PHOTO_PICKED_WITH_DATA, so it goes through the same avatar handling as a gallery pick.
        // A cancelled camera leaves no photo to crop. Any exception while building the crop intent
        // is ignored.
        case CAMERA_WITH_DATA:
            if (resultCode != RESULT_OK) {
                break;
            }
            try {
                TakePhotoUtils takePhotoUtils = new TakePhotoUtils(CollectionActivity.this);
                Intent intent = takePhotoUtils.doCropPhoto(mCurrentPhotoFile, tempFile, 250, 250);
                startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
            } catch (Exception e) {
            }
            break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate, which has already loaded or sent the user to log in,
        // so only later resumes refresh.
        if (isFirst) {
            isFirst = false;
        } else {
            loadCollectResume();
        }

        // Empties the list copy handed to ProductInfoActivity once this screen is back in front.
        if (ProductInfoActivity.productList != null) {
            ProductInfoActivity.productList.clear();
        }
    }

    /**
     * Starts true so onResume can tell the first resume after creation from later ones.
     */
    boolean isFirst = true;

    /**
     * Refreshes on return to the screen by fetching page 0 and adding only entries not already
     * held. Failures show the data-error toast and leave the list unchanged.
     */
    public void loadCollectResume() {
        ((GoManApplication) getApplication()).getFastThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first page holds the newest collections, so the refresh always asks
                    // for page 0, however many items are held.
                    String cookie = Controller.getLoginId(CollectionActivity.this);
                    final List<Commodity> list = ((GoManApplication) getApplication()).getController()
                            .queryCommodityCollect(cookie, size, 0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (list != null && !list.isEmpty()) {
                                if (commodityList != null && !commodityList.isEmpty()) {
                                    for (int j = 0; j < list.size(); j++) {
                                        // contains uses equals, so entries already held are
                                        // skipped and no duplicates are added.
                                        if (!commodityList.contains(list.get(j))) {
                                            // Each new entry goes to index 0, so later entries of
                                            // the page end up ahead of earlier ones: new entries A
                                            // then B become B, A at the top.
                                            commodityList.add(0, list.get(j));

                                        }

                                    }
                                    collectAdapter.notifyDataSetChanged();
                                } else {
                                    // With nothing held, page 0 becomes the list and a new adapter
                                    // is attached, as in loadCollect.
                                    commodityList = new ArrayList<Commodity>();
                                    commodityList.addAll(list);
                                    collectAdapter = new CollectAdapter(commodityList, CollectionActivity.this,
                                            asyncImageLoader);
                                    lvCollect.setAdapter(collectAdapter);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CollectionActivity.this, R.string.data_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        getPersionData();
    }

    /**
     * Loads the user's profile for the header; without a login id only the login-first toast is
     * shown.
     */
    public void getPersionData() {
        final String loginId = Controller.getLoginId(this);

        if (StringUtil.isEmpty(loginId)) {
            Toast.makeText(this, getResources().getString(R.string.login_first), Toast.LENGTH_SHORT).show();
        } else {
            ((GoManApplication) getApplication()).getFastThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final UserInfo userInfo = ((GoManApplication) getApplication()).getController().queryUserInfo(loginId);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null profile shows the data-error toast and leaves the header
                                // as it was.
                                if (userInfo == null) {
                                    Toast.makeText(CollectionActivity.this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                                } else {
                                    tv_name.setText(userInfo.getNick());
                                    String picFile = Utils.getPreference(CollectionActivity.this, "mypic");
                                    // A saved local avatar wins; the avatar URL is only downloaded
                                    // when there is none.
                                    if (FileUtils.isFileExist(picFile)) {
                                        Bitmap bmp = BitmapFactory.decodeFile(picFile);
                                        iv_photo.setImageBitmap(bmp);
                                    } else {
                                        final String url = userInfo.getAvatar();
                                        // The download is passed in as a Callable, and the result
                                        // comes back through ImageCallback, which saves the bitmap
                                        // before posting the view update with runOnUiThread.
                                        asyncImageLoader.loadImage(url, new Callable<Bitmap>() {
                                            @Override
                                            public Bitmap call() throws Exception {
                                                return asyncImageLoader.loadImageFromUrl(url, CollectionActivity.this);
                                            }
                                        }, new AsyncImageLoader.ImageCallback() {
                                            @Override
                                            public void imageLoaded(final Bitmap imageBitmap, String imageUrl) {
                                                // The downloaded avatar is saved in the avatar folder
                                                // under the URL's name, and "mypic" points at it, so
                                                // later calls take the local-file branch.
                                                if (imageBitmap != null) {
                                                    String picName = FileUtils.FILE_AVATARS + FileUtils.getNameByUrl(url) + ".jpg";
                                                    ImageUtil.saveHeadBmp(imageBitmap, picName);
                                                    Utils.setPreference(getBaseContext(), "mypic", picName);
                                                }
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (imageBitmap != null) {
                                                            iv_photo.setImageBitmap(imageBitmap);
                                                        } else {
                                                            // A failed download shows the loading image in place
                                                            // of an avatar.
                                                            iv_photo.setImageResource(R.drawable.loading);
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    } catch (final Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Concatenating with an empty string turns a null message into the
                                // text "null" rather than passing null.
                                StringUtil.getMessage(CollectionActivity.this, e.getMessage() + "");
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * LoginListener callback that empties the held list but keeps the same list object. The next
     * loadCollect then computes page 0 and, finding the list empty, builds a fresh list and
     * adapter.
     */
    @Override
    public void manageData() {
        if (commodityList != null) {
            commodityList.clear();
        }
    }
}

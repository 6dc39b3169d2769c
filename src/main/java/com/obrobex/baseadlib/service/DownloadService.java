/*
 * Checks a remote ad configuration in the background each time the service is started, stores its
 * JSON fields through ConfigPrefs, and, when self ads are enabled and enough free space is
 * reported, downloads the images those fields refer to into the cache directory. Control goes from
 * onStartCommand to checkUpdate on a worker thread, and from there optionally to downloadResources
 * on a second thread, which runs the three cache methods in a fixed order. Each cache method reads
 * a stored JSON string, replaces remote image URLs with the absolute paths of local files that
 * already exist or were just downloaded, and writes the string back. The branches that end the
 * work post stopMessage to stopHandler, which stops the service.
 */
package com.obrobex.baseadlib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.obrobex.baseadlib.AdConfig;
import com.obrobex.baseadlib.prefs.ConfigPrefs;
import com.obrobex.baseadlib.utils.ConfigRequest;
import com.obrobex.baseadlib.utils.FileNameGenerator;
import com.obrobex.baseadlib.utils.NetworkUtils;
import com.obrobex.baseadlib.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started service only: onBind returns null, so it cannot be bound. Each start launches its own
 * check thread.
 */
public class DownloadService extends Service {

    public DownloadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The message code stopHandler acts on. Messages with any other code are ignored.
     */
    private final int stopMessage = 0;

    /**
     * The check runs on its own thread, so this returns at once with the default start mode from
     * Service. The synchronized modifier on checkUpdate guards only the creation of that thread,
     * not the work the thread does.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("checkUpdate", "start.....");
        checkUpdate(this);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Created without a Looper, this handler binds to the looper of the thread that builds the
     * service, so stopSelf runs there rather than on the worker threads that post the message.
     */
    private Handler stopHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == stopMessage){
                Log.e("checkUpdate","stop.....");
                stopSelf();
            }
        }
    };

    public synchronized void checkUpdate(final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without a network the stored config is left unchanged and the service is
                    // asked to stop.
                    if(NetworkUtils.isNetworkAvailable(context)){

                        // The check is recorded before the request, so it counts even when the
                        // fetch or the parse fails afterwards.
                        ConfigPrefs.recordUpdateCheck(context);

                        ConfigRequest request = new ConfigRequest(context);
                        String result = request.fetch();
                        // An empty body or an empty JSON array means there is nothing to apply.
                        // Any other text must parse as a JSON object; if it does not, the
                        // JSONException goes to the catch below, which also stops the service.
                        if(result.equals("") || result.equals("[]")){
                            //发送关闭服务
                            stopHandler.sendEmptyMessage(stopMessage);
                        } else {
                            JSONObject jsonObject = new JSONObject(result);
                            // optInt gives 0 when "version" is missing or not numeric. A config is
                            // applied when its version is equal to or above the stored one. For
                            // example, with 3 stored, a received 2 stops without changing
                            // anything, while a received 3 applies the same version again.
                            int version = jsonObject.optInt("version");
                            if(version < ConfigPrefs.getVersion(context)){
                                //发送关闭服务
                                stopHandler.sendEmptyMessage(stopMessage);
                                return;
                            } else {
                                ConfigPrefs.setVersion(context,version);
                            }
                            // Defaults to 5 when the field is absent. The string fields below
                            // default to an empty string, which overwrites any earlier stored
                            // value.
                            int updateInterval = jsonObject.optInt("update_interval",5);
                            ConfigPrefs.setUpdateInterval(context,updateInterval);

                            String text = jsonObject.optString("textad", "");
                            ConfigPrefs.setTextAd(context,text);

                            String update = jsonObject.optString("update", "");
                            ConfigPrefs.setUpdate(context,update);

                            // With self ads disabled, the entries under the keys "exitad" and
                            // "self_ads" are removed instead of stored.
                            if(AdConfig.selfAdsEnabled){
                                String exit = jsonObject.optString("exitad","");
                                ConfigPrefs.setExitAd(context,exit);

                                String self = jsonObject.optString("self_ads","");
                                ConfigPrefs.setSelfAds(context,self);

                            } else {
                                ConfigPrefs.getPreferences(context).edit().remove("exitad").apply();
                                ConfigPrefs.getPreferences(context).edit().remove("self_ads").apply();
                            }

                            // These two values are stored whatever the self ads flag is.
                            String self_spread = jsonObject.optString("self_spread","");
                            ConfigPrefs.setSelfSpread(context,self_spread);

                            String extendsData = jsonObject.optString("extends_data","");
                            ConfigPrefs.setExtendsData(context,extendsData);

                            if(AdConfig.selfAdsEnabled){
                                // Downloads start only when the reported free space exceeds 20.
                                // With 20 or less, or with self ads off, the stored JSON keeps its
                                // remote URLs and the service stops.
                                float free = StorageUtils.getInstance().getFreeSpace(ConfigPrefs.getCachePath(context));
                                if(free > 20){
                                    //开启下载
                                    downloadResources(context);
                                } else {
                                    //发送关闭
                                    stopHandler.sendEmptyMessage(stopMessage);
                                }
                            } else {
                                //发送关闭
                                stopHandler.sendEmptyMessage(stopMessage);
                            }
                        }

                    } else {
                        //发送关闭服务
                        stopHandler.sendEmptyMessage(stopMessage);
                    }
                } catch (Exception e){
                    // Both Exception and Error are caught, so the stop message is still sent when
                    // parsing or storage throws.
                    stopHandler.sendEmptyMessage(stopMessage);
                    e.printStackTrace();
                } catch (Error e){
                    stopHandler.sendEmptyMessage(stopMessage);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Creates the cache directory on the calling thread, then runs the three cache steps on a new
     * thread. The finally block posts the stop message once they finish or one of them throws an
     * exception that escapes.
     */
    public void downloadResources(final Context context){
        //创建缓存目录
        File cacheDir = new File(ConfigPrefs.getCachePath(context));
        if(!cacheDir.exists()){
            cacheDir.mkdirs();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 缓存应用列表图标
                    cacheAppIcons(context);

                    // 缓存应用包封面
                    cacheAppCovers(context);

                    // 缓存背景图片
                    cacheBackgroundImages(context);
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    stopHandler.sendEmptyMessage(stopMessage);
                }

            }
        }).start();
    }

    /**
     * 缓存应用图标
     */
    private void cacheAppIcons(Context context){
        // Rebuilds the stored exit ad array so that it holds only entries whose "app_icon" image
        // is available locally, with the URL replaced by the file's absolute path. Entries whose
        // download fails, or which have no "app_icon", are dropped. For example, of three entries
        // where the second gets HTTP 404, two are stored back.
        try {
            String iconData = ConfigPrefs.getExitAd(context);
            if(iconData == null || iconData.equals("")){
                return;
            }
            JSONArray jsonArray = new JSONArray(iconData);
            JSONArray donwloadJsonArray = new JSONArray();
            for (int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                try {
                    String url = jsonObject.getString("app_icon");
                    boolean down = false;
                    // The cache file is named by FileNameGenerator from the URL. If a file with
                    // that name already exists, it is reused without a request.
                    FileNameGenerator cache = new FileNameGenerator();
                    String filaName = cache.getFileName(url);
                    File f = new File(ConfigPrefs.getCachePath(context) + "/" + filaName);
                    if (f.exists()) {
                        down = true;
                    } else {
                        //下载图片
                        String path = downloadFile(url, f);
                        if (path != null) {
                            down = true;
                        }
                    }
                    if (down){
                        jsonObject.put("app_icon",f.getAbsolutePath());
                        donwloadJsonArray.put(jsonObject);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            ConfigPrefs.setExitAd(context,donwloadJsonArray.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存应用包封面
     */
    private void cacheAppCovers(Context context){
        // Unlike cacheAppIcons, this keeps every entry: the array is changed in place, and only
        // fields whose image is available locally are rewritten to paths, while the others keep
        // their remote URLs. Entries with an empty "package" are left as they are.
        try {
            String coverData = ConfigPrefs.getSelfAds(context);
            if(coverData == null || coverData.equals("")){
                return;
            }
            JSONArray jsonArray = new JSONArray(coverData);
            for (int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                //下载应用图标和封面
                String iconUrl = jsonObject.optString("app_icon","");
                String appCover = jsonObject.optString("app_cover","");
                String pkgName = jsonObject.optString("package","");
                //下载app_icon
                try {
                    // The icon and the cover each have their own try block, so a failed icon
                    // download does not prevent the cover download.
                    if(!pkgName.equals("") && !iconUrl.equals("")){
                        FileNameGenerator cache = new FileNameGenerator();
                        String iconName = cache.getFileName(iconUrl);
                        File iconFile = new File(ConfigPrefs.getCachePath(context) + "/" + iconName);
                        boolean downIcon = false;
                        if (iconFile.exists()) {
                            downIcon = true;
                        } else {
                            //下载图片
                            String path = downloadFile(iconUrl, iconFile);
                            if (path != null) {
                                downIcon = true;
                            }
                        }
                        if (downIcon){
                            jsonObject.put("app_icon",iconFile.getAbsolutePath());
                        }

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }


                //下载app_cover
                try {
                    if(!pkgName.equals("") && !appCover.equals("")){
                        boolean down = false;
                        FileNameGenerator cache = new FileNameGenerator();
                        String iconName = cache.getFileName(appCover);
                        File f = new File(ConfigPrefs.getCachePath(context) + "/" + iconName);
                        if (f.exists()) {
                            down = true;
                        } else {
                            //下载图片
                            String path = downloadFile(appCover, f);
                            if (path != null) {
                                down = true;
                            }
                        }
                        if (down){
                            jsonObject.put("app_cover",f.getAbsolutePath());
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            ConfigPrefs.setSelfAds(context,jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存背景图片
     */
    private void cacheBackgroundImages(Context context){
        // The stored value is a JSON object whose keys each map to an array of entries carrying
        // "bg_img". Each array is rebuilt: an entry is kept whether or not its download succeeds,
        // and "bg_img" is replaced only on success. An element that is not an object, or has no
        // "bg_img", throws inside the per-item try and is left out.
        try {
            String bgData = ConfigPrefs.getSelfSpread(context);
            if(bgData == null || bgData.equals("")){
                return;
            }
            JSONObject jsonObject = new JSONObject(bgData);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()){
                String key = it.next();


                JSONArray downloadJsonArray = new JSONArray();
                // If any key's value is not an array, the outer catch skips the final store, so
                // the stored value is either rewritten as a whole or left as it was.
                JSONArray jsonArray = jsonObject.getJSONArray(key);

                for (int i=0;i<jsonArray.length();i++){
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String url = object.getString("bg_img");
                        boolean down = false;
                        FileNameGenerator cache = new FileNameGenerator();
                        String filaName = cache.getFileName(url);
                        File f = new File(ConfigPrefs.getCachePath(context) + "/" + filaName);

                        if (f.exists()) {
                            down = true;
                        } else {
                            //下载图片
                            String path = downloadFile(url, f);
                            if (path != null) {
                                down = true;
                            }
                        }
                        if (down){
                            object.put("bg_img",f.getAbsolutePath());
                        }
                        downloadJsonArray.put(object);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                jsonObject.put(key, downloadJsonArray);
            }

            ConfigPrefs.setSelfSpread(context,jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载文件
     * @param downloadUrl 文件下载URL
     * @param localFile 文件下载后存储的文件
     * @return 下载失败返回NULL
     */
    private String downloadFile(String downloadUrl, File localFile) {
        // Fetches downloadUrl with GET, using 30-second connect and read timeouts, and streams the
        // body into localFile in 8192-byte chunks. The path is returned only for HTTP 200. Any
        // other status returns null without touching the file, and any exception or error deletes
        // the partly written file before returning null.
        HttpURLConnection httpConnection = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(downloadUrl);
            httpConnection = (HttpURLConnection)url.openConnection();
            httpConnection.setConnectTimeout(30000);//链接超时
            httpConnection.setReadTimeout(30000);//读取超时
            httpConnection.setRequestMethod("GET");
            int responseCode = httpConnection.getResponseCode();
            Log.e("image url", responseCode + "/" + downloadUrl);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                // createNewFile has no effect on an existing file, and FileOutputStream truncates
                // it anyway, so writing always starts from an empty file.
                if (!localFile.exists() || localFile.length() == 0) {
                    localFile.createNewFile();//创建文件
                }
                inputStream = httpConnection.getInputStream();
                fos = new FileOutputStream(localFile);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);
                }
                fos.flush();
                return localFile.getAbsolutePath();
            }else {
                return null;
            }
        } catch (Error e) {
            // The stream is closed before the delete to release the handle on the partial file.
            // The finally block closes it again, which FileOutputStream allows.
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if(localFile.exists()){
                localFile.delete();
            }
            e.printStackTrace();
            return null;
        } catch (Exception e) {

            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if(localFile.exists()){
                localFile.delete();
            }
            e.printStackTrace();
            return null;
        } finally{
            // This also runs after a successful return: it closes the output stream and the input
            // stream, then disconnects.
            try {
                if (fos != null) fos.close();
                if (inputStream != null) inputStream.close();
                if (httpConnection != null) httpConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}

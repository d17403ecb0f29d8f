/*
 * Singleton client for the feedback server. Each API method gets a builder from url(), adds query
 * or form fields, and passes the request to execute. execute runs the request on OkHttp's threads,
 * parses the ResponseBean envelope with Gson, and routes the outcome through postSuccess or
 * postFailure to the main looper. A single OkHttpClient and Gson serve every call. init must come
 * first: without a server address, url() posts a failure and nothing is sent. Null string
 * arguments are sent as empty fields via nn.
 */
package com.ralvalor.feedbacklibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvalor.feedbacklibrary.bean.comment.FeedBackCommentBeen;
import com.ralvalor.feedbacklibrary.bean.feedback.FeedbackTypeResponeBean;
import com.ralvalor.feedbacklibrary.bean.feedback.GetFeedBackListResBean;
import com.ralvalor.feedbacklibrary.callback.RequestCallBack;
import com.ralvalor.feedbacklibrary.crashcollect.beancompile.CollectInfoCompile;
import com.ralvalor.feedbacklibrary.http.bean.ResponseBean;
import com.ralvalor.feedbacklibrary.util.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 反馈 SDK 入口（单例）。宿主应用调用一次 {@link #init}，之后各接口异步请求服务器，
 * 回调总在主线程。
 * <p>
 * 接口（相对 serverUrl）：
 * GET feedback/types, POST feedback/commit（multipart）, GET feedback/list, GET feedback/detail,
 * GET reply/list, POST reply/add。统一返回 {"code":0,"message":"","data":..,"total":N,"lastPage":b}。
 */
public class FeedBackManager {

    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile FeedBackManager instance;

    private final Gson gson = new Gson();
    /**
     * The 60 s write timeout bounds slow uploads such as commitFeedBack's image parts.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * Created lazily under synchronization on the first post.
     */
    private Handler mainHandler;

    /**
     * Application context set by init. While it is null, commitFeedBack skips reading the local
     * app version.
     */
    private Context context;
    /**
     * Base URL without trailing slashes. While it is null or empty, every API method fails in
     * url() before building a request.
     */
    private String serverUrl;
    /**
     * Returned only by the getters; the request methods take their user ids as parameters.
     */
    private String userId = "";
    private String userName = "";

    private FeedBackManager() {
    }

    public static FeedBackManager getInstance() {
        // Double-checked locking: once the instance exists, the unsynchronized read skips the
        // lock.
        if (instance == null) {
            synchronized (FeedBackManager.class) {
                if (instance == null) {
                    instance = new FeedBackManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化：保存应用上下文、服务器地址（去掉末尾 "/"）和当前用户。
     */
    public void init(Context context, String serverUrl, String userId, String userName) {
        if (context != null) {
            // Prefers the application context so the singleton does not keep an Activity. A null
            // context leaves any earlier context in place.
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }
        // Trims whitespace and strips every trailing slash, so url() can join with a single "/".
        // For example, " host/api// " becomes "host/api".
        String url = serverUrl == null ? "" : serverUrl.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        this.serverUrl = url;
        this.userId = userId == null ? "" : userId;
        this.userName = userName == null ? "" : userName;
    }

    public String getUserId() {
        return userId == null ? "" : userId;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    // ==================== 接口 ====================

    /**
     * 反馈列表（最新在前）。begin/end 为 -1 表示不限；end>0 取早于 end 的，begin>0 取晚于 begin 的。
     */
    public void getAllFeedBacks(String userId, String packageName, long begin, long end,
                                RequestCallBack<ResponseBean<List<GetFeedBackListResBean>>> cb) {
        // A null builder means the failure was already posted to cb, so the method just returns.
        HttpUrl.Builder url = url("feedback/list", cb);
        if (url == null) return;
        // All four parameters are sent on every call; a null userId or packageName goes as an
        // empty string.
        url.addQueryParameter("userId", nn(userId))
                .addQueryParameter("packageName", nn(packageName))
                .addQueryParameter("begin", String.valueOf(begin))
                .addQueryParameter("end", String.valueOf(end));
        // The TypeToken carries the List element type to Gson, which erasure would otherwise lose.
        execute(new Request.Builder().url(url.build()).get().build(),
                new TypeToken<List<GetFeedBackListResBean>>() {}.getType(), cb);
    }

    /**
     * 某条反馈的回复列表（最新在前）。(0,0) 取最新一页；end>0 取早于 end 的；begin>0 取晚于 begin 的。
     */
    public void listReply(String feedBackId, long begin, long end,
                          RequestCallBack<ResponseBean<List<FeedBackCommentBeen>>> cb) {
        HttpUrl.Builder url = url("reply/list", cb);
        if (url == null) return;
        url.addQueryParameter("feedbackId", nn(feedBackId))
                .addQueryParameter("begin", String.valueOf(begin))
                .addQueryParameter("end", String.valueOf(end));
        execute(new Request.Builder().url(url.build()).get().build(),
                new TypeToken<List<FeedBackCommentBeen>>() {}.getType(), cb);
    }

    /**
     * 回复一条反馈，成功时 data 为保存后的回复。
     */
    public void reply(String replySourceType, String feedBackId, String content, String replyUserId,
                      String replyUserName, RequestCallBack<ResponseBean<FeedBackCommentBeen>> cb) {
        HttpUrl.Builder url = url("reply/add", cb);
        if (url == null) return;
        // Form-encoded body; all five fields are included even when empty.
        RequestBody body = new FormBody.Builder()
                .add("replySourceType", nn(replySourceType))
                .add("feedbackId", nn(feedBackId))
                .add("content", nn(content))
                .add("replyUserId", nn(replyUserId))
                .add("replyUserName", nn(replyUserName))
                .build();
        // A plain class is given as the data type, so data parses as a single reply object.
        execute(new Request.Builder().url(url.build()).post(body).build(),
                FeedBackCommentBeen.class, cb);
    }

    /**
     * 提交反馈（应用已安装，版本号从本机读取）。options 为反馈原因编码，以 "," 分隔，如 "1,3"。
     */
    public void commitFeedBack(String userId, String userName, String content, String feedbackType,
                               String linkPhone, List<String> paths, String packageName, String options,
                               RequestCallBack<ResponseBean<List<FeedbackTypeResponeBean>>> cb) {
        // Passing null for appName and appVersion makes the other overload read the version from
        // the installed package.
        commitFeedBack(userId, userName, content, feedbackType, linkPhone, paths, packageName,
                null, null, options, cb);
    }

    /**
     * 提交反馈（带应用名和版本号）。paths 为要上传的本地图片。成功时 data 为 null。
     */
    public void commitFeedBack(String userId, String userName, String content, String feedbackType,
                               String linkPhone, List<String> paths, String packageName, String appName,
                               String appVersion, String options,
                               RequestCallBack<ResponseBean<List<FeedbackTypeResponeBean>>> cb) {
        HttpUrl.Builder url = url("feedback/commit", cb);
        if (url == null) return;
        // The version is filled only when the caller gave none and init supplied a context;
        // otherwise appVersionName is sent empty.
        if (TextUtils.isEmpty(appVersion) && context != null) {
            appVersion = SystemUtil.getAppVersionName(context, packageName);
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        body.addFormDataPart("userId", nn(userId))
                .addFormDataPart("userName", nn(userName))
                .addFormDataPart("content", nn(content))
                .addFormDataPart("feedbackType", nn(feedbackType))
                .addFormDataPart("linkPhone", nn(linkPhone))
                .addFormDataPart("packageName", nn(packageName))
                .addFormDataPart("appName", nn(appName))
                .addFormDataPart("appVersionName", nn(appVersion))
                .addFormDataPart("options", nn(options));
        // 设备信息作为附加字段
        for (Map.Entry<String, String> e : CollectInfoCompile.getInstance().getInfoMap().entrySet()) {
            // Each device-info entry becomes its own form field after the fixed ones. A key equal
            // to a fixed field name adds a second part with that name.
            body.addFormDataPart(e.getKey(), nn(e.getValue()));
        }
        if (paths != null) {
            // index counts only attached files, so skipped paths leave no gaps. Paths [a.png,
            // missing, b.JPEG] upload picture_0.png and picture_1.jpeg.
            int index = 0;
            for (String path : paths) {
                if (TextUtils.isEmpty(path)) continue;
                File file = new File(path);
                if (!file.isFile()) continue; // 跳过不存在的文件（如"添加"占位）
                // extension returns "" for missing or unusual extensions, and the part is then
                // named .jpg.
                String ext = extension(file.getName());
                // 文件名只用 ASCII，避免头部非 ASCII 字符
                body.addFormDataPart("files", "picture_" + (index++) + (ext.isEmpty() ? ".jpg" : "." + ext),
                        RequestBody.create(MediaType.parse(mimeType(ext)), file));
            }
        }
        execute(new Request.Builder().url(url.build()).post(body.build()).build(),
                new TypeToken<List<FeedbackTypeResponeBean>>() {}.getType(), cb);
    }

    /**
     * 反馈类型列表，key 传 "FEEDBACK"。
     */
    public void getFeedBackType(String key, RequestCallBack<ResponseBean<List<FeedbackTypeResponeBean>>> cb) {
        HttpUrl.Builder url = url("feedback/types", cb);
        if (url == null) return;
        url.addQueryParameter("key", nn(key));
        execute(new Request.Builder().url(url.build()).get().build(),
                new TypeToken<List<FeedbackTypeResponeBean>>() {}.getType(), cb);
    }

    /**
     * 单条反馈详情。不存在时服务器返回空对象，回调得到 appId 为空的 bean。
     */
    public void getFeedBackDetail(String feedBackId, final RequestCallBack<GetFeedBackListResBean> cb) {
        HttpUrl.Builder url = url("feedback/detail", cb);
        if (url == null) return;
        url.addQueryParameter("feedbackId", nn(feedBackId));
        // cb is wrapped in an adapter callback that unwraps the envelope and replaces null data
        // with an empty bean, so cb receives a non-null bean on success.
        execute(new Request.Builder().url(url.build()).get().build(), GetFeedBackListResBean.class,
                new RequestCallBack<ResponseBean<GetFeedBackListResBean>>() {
                    @Override
                    public void onSuccess(ResponseBean<GetFeedBackListResBean> response) {
                        if (cb == null) return;
                        GetFeedBackListResBean bean = response.getData();
                        cb.onSuccess(bean != null ? bean : new GetFeedBackListResBean());
                    }

                    @Override
                    public void onFailure(String error) {
                        if (cb != null) cb.onFailure(error);
                    }
                });
    }

    // ==================== 内部实现 ====================

    /** 拼接接口地址，未初始化或地址无效时直接回调失败并返回 null */
    private HttpUrl.Builder url(String path, RequestCallBack<?> cb) {
        // Checked first, so an uninitialized manager fails through the callback instead of parsing
        // a relative URL.
        if (TextUtils.isEmpty(serverUrl)) {
            postFailure(cb, "反馈服务未初始化，请先调用 FeedBackManager.init() 设置服务器地址");
            return null;
        }
        // HttpUrl.parse returns null for strings it cannot parse, such as a base without an http
        // or https scheme.
        HttpUrl base = HttpUrl.parse(serverUrl + "/" + path);
        if (base == null) {
            postFailure(cb, "服务器地址无效：" + serverUrl);
            return null;
        }
        return base.newBuilder();
    }

    /**
     * 异步执行请求，解析统一返回格式 ResponseBean<dataType>，code 不为 0 按失败回调。
     */
    private <T> void execute(Request request, final Type dataType, final RequestCallBack<ResponseBean<T>> cb) {
        // enqueue runs the call on OkHttp's worker threads. Both outcomes go through postFailure
        // or postSuccess, which switch to the main looper.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String msg = e.getMessage();
                postFailure(cb, "网络连接失败，请检查网络" + (TextUtils.isEmpty(msg) ? "" : "（" + msg + "）"));
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBean<T> result = null;
                try {
                    ResponseBody body = response.body();
                    // An empty or non-JSON body either throws, which is caught below, or parses to
                    // null; both leave result null.
                    result = gson.fromJson(body == null ? "" : body.string(),
                            TypeToken.getParameterized(ResponseBean.class, dataType).getType());
                } catch (Exception e) {
                    // 读取失败或不是统一返回格式
                } finally {
                    // Closed in finally, so the connection is released even when reading or
                    // parsing fails. The status code stays readable afterwards.
                    response.close();
                }
                // The server message is kept for the error text even on HTTP errors, provided the
                // body still parsed.
                String serverMsg = result == null || result.getMessage() == null ? "" : result.getMessage();
                // Checks run in order: HTTP status, then the parse result, then the envelope code.
                // HTTP 200 with {"code":5} and no message reports error code 5.
                if (!response.isSuccessful()) {
                    postFailure(cb, "服务器响应异常（HTTP " + response.code() + "）"
                            + (TextUtils.isEmpty(serverMsg) ? "" : "：" + serverMsg));
                } else if (result == null) {
                    postFailure(cb, "数据解析失败：服务器返回格式不正确");
                } else if (result.getCode() != 0) {
                    postFailure(cb, TextUtils.isEmpty(serverMsg)
                            ? String.format(Locale.CHINA, "请求失败（错误码 %d）", result.getCode())
                            : "请求失败：" + serverMsg);
                } else {
                    postSuccess(cb, result);
                }
            }
        });
    }

    private <T> void postSuccess(final RequestCallBack<T> cb, final T t) {
        // A null callback discards the result; the request has still run.
        if (cb == null) return;
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(t);
            }
        });
    }

    private void postFailure(final RequestCallBack<?> cb, final String error) {
        if (cb == null) return;
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                cb.onFailure(error);
            }
        });
    }

    /**
     * synchronized because callers include OkHttp worker threads and the caller's thread, and two
     * threads could otherwise each create a Handler.
     */
    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static String nn(String s) {
        return s == null ? "" : s;
    }

    /**
     * Keeps 1 to 5 lowercase letters or digits after the last dot. "photo.PNG" gives "png" and
     * "a.tar.gz" gives "gz", while "noext" and "x.jpg~" give "".
     */
    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
        return ext.matches("[a-z0-9]{1,5}") ? ext : "";
    }

    /**
     * Any other extension, including jpg, jpeg and the empty string, falls through to image/jpeg.
     */
    private static String mimeType(String ext) {
        if ("png".equals(ext)) return "image/png";
        if ("gif".equals(ext)) return "image/gif";
        if ("webp".equals(ext)) return "image/webp";
        if ("bmp".equals(ext)) return "image/bmp";
        return "image/jpeg";
    }
}

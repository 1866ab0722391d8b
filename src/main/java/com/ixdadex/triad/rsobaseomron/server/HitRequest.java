/*
 * Sends HTTP requests to the server through OkHttp and hands the outcome to a HitRequestCallBack.
 * Each method builds one request (a raw JSON POST, a multipart form holding a JSON string plus
 * zero to three files, or a plain GET), enqueues it, and returns at once; results arrive later on
 * OkHttp's callback thread. Every method reads the whole response body as text and sends codes
 * outside 2xx to cb.onFailure as an IOException. A 2xx body that is empty or reads null, Null or
 * NULL goes to UtilityMethods.saveException instead of the callback. The POST methods first check
 * MainActivity.isNetworkConnected and return false when it is unset.
 */
package com.ixdadex.triad.rsobaseomron.server;

import android.util.Log;
import android.widget.Toast;

import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds only static members, so callers use it without creating an instance.
 */
public class HitRequest {

    private static final String TAG = "Cannot ";
    // Endpoint UtilityMethods.saveException posts blank responses to; never reported to itself
    private static final String CAUGHT_EXCEPTIONS_URL = "https://exception-log.example/api/caught_exception.php";
    /**
     * Content type of the raw JSON body sent by forJsonOnly; the multipart methods send their JSON
     * as a plain form field instead.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");


    /**
     * Shared by every request method. forJsonOnly derives a client from it with a longer read
     * timeout, and the others use it as is. Because it is public and static, replacing it changes
     * the settings of every later call.
     */
    public static OkHttpClient client = new OkHttpClient();


    /**
     * Posts json as the raw request body to url. When MainActivity.isNetworkConnected is false it
     * shows a short toast and returns false without sending. True means only that the call was
     * enqueued, not that it succeeded.
     */
    public static boolean forJsonOnly(final String url, final String json, final HitRequestCallBack cb) {
        Log.d(TAG, "alex log: " + url);
        // The toast is built with MainActivity.context, so that static must be set before the
        // first offline call.
        if (!MainActivity.isNetworkConnected) {
            Toast.makeText(MainActivity.context, "No internet connection!", Toast.LENGTH_SHORT).show();
            return false;
        }
        Log.d(TAG, "alex log: " + json);
        RequestBody body = RequestBody.create(JSON, json);

        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // newBuilder keeps the shared client's connection pool and dispatcher but raises the read
        // timeout for this call only. The default is 10 seconds and this uses 150, so a slow reply
        // is not cut off as early as it would be on client.
        OkHttpClient longTimeoutClient = client.newBuilder().readTimeout(150, TimeUnit.SECONDS).build();
        longTimeoutClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Connection errors and timeouts arrive here and are passed on together with the
                // original request.
                cb.onFailure(request, e);

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // string() reads and closes the body, so it can be read only once; the same text
                // is then logged, tested and forwarded.
                String responseBody = response.body().string();
                Log.d(TAG, "alex log: " + responseBody);

                // isSuccessful covers codes 200 to 299. Any other code, 404 for example, reaches
                // cb.onFailure with an IOException whose message includes the Response's text.
                if (response.isSuccessful()) {
                    // A blank or "null" body is reported to the server instead of the callback
                    if (responseBody.equals("") || responseBody.equals("null") || (responseBody.equals("Null")) || (responseBody.equals("NULL"))) {
                        // On this path cb receives neither onResponse nor onFailure. Only exact
                        // matches count as blank, so a body such as " null" still goes to
                        // cb.onResponse.
                        if (!url.equals(CAUGHT_EXCEPTIONS_URL))
                            UtilityMethods.saveException(url, json, responseBody);
                    } else {
                        cb.onResponse(responseBody);
                    }

                } else {
                    cb.onFailure(request, new IOException("Unexpected code " + response));
                }
            }
        });
        // Reached as soon as the call is queued, before any reply.
        return true;
    }

    /**
     * Posts a multipart form with json under the field named by header. When pic is a non-empty
     * path, that file is added under appendKey with the upload name "pic". Returns false, with no
     * toast, when offline. Example: pic "/sdcard/a.jpg" gives two parts, while pic null or ""
     * gives only the JSON part.
     */
    public static boolean forJsonAndFile(final String header, String appendKey, final String url, final String json, String pic, final HitRequestCallBack cb) {
        if (!MainActivity.isNetworkConnected) {
            return false;
        }
        Log.d(TAG, "alex log: " + url);
        Log.d(TAG, "alex log: " + json);
        MultipartBody reqBody = null;
        final Request request;
        if (pic != null && !pic.isEmpty()) {
            // The part's media type comes from the content type reported by a URLConnection opened
            // on the file's URL. Any exception while building the part leaves reqBody null.
            final File file = new File(pic);

            try {
                reqBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)

                        .addFormDataPart(header, json)

                        .addFormDataPart(appendKey, "pic", RequestBody.create(
                                MediaType.parse(file.toURI().toURL().openConnection().getContentType()), file))

                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // reqBody is null here only when building the body threw, so nothing is sent and the
            // caller gets false.
            if (reqBody == null)
                return false;

            request = new Request.Builder()
                    .header("Accept", "application/json")
                    .url(url)
                    .post(reqBody)
                    .build();
        } else {
            // Without a file the form carries just the JSON field, still sent as multipart rather
            // than as a JSON body.
            try {
                reqBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)

                        .addFormDataPart(header, json)

                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }
            request = new Request.Builder()
                    .header("Accept", "application/json")
                    .url(url)
                    .post(reqBody)
                    .build();
        }
        // Uses the shared client with its default timeouts, unlike forJsonOnly.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onFailure(request, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                Log.d(TAG, "alex log: " + responseBody);

                if (response.isSuccessful()) {
                    if (responseBody == null || (responseBody.equals("")) || (responseBody.equals("null") || (responseBody.equals("Null")) || (responseBody.equals("NULL")))) {
                        if (!url.equals(CAUGHT_EXCEPTIONS_URL))
                            UtilityMethods.saveException(url, json, responseBody);
                    } else {
                        cb.onResponse(responseBody);
                    }

                } else {
                    cb.onFailure(request, new IOException("Unexpected code " + response));
                }
            }
        });
        return true;
    }

    /**
     * Posts json under jsonHeader plus up to three files, each added only when non-null. pic goes
     * as "image", pic2 as "image2" and pic3 as "store_img", each uploaded under its own file name.
     * Example: pic and pic3 set with pic2 null gives three parts: the JSON, image and store_img.
     */
    public static boolean forJsonAndFilevtr(final String jsonHeader, final String url, final String json, final File pic, final File pic2, File pic3, final HitRequestCallBack cb) {

        if (!MainActivity.isNetworkConnected) {
            return false;
        }

        Log.d(TAG, "alex log: " + url);
        MultipartBody reqBody = null;
        // All parts are built inside one try, so a failure on any file discards the whole body and
        // the method returns false instead of sending a partial form.
        try {
            // One body: the JSON part and every present file
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)

                    .addFormDataPart(jsonHeader, json);
            if (pic != null) {
                builder.addFormDataPart("image", "" + pic.getName(), RequestBody.create(
                        MediaType.parse(pic.toURI().toURL().openConnection().getContentType()), pic));
            }
            if (pic2 != null) {
                builder.addFormDataPart("image2", "" + pic2.getName(), RequestBody.create(
                        MediaType.parse(pic2.toURI().toURL().openConnection().getContentType()), pic2));
            }
            if (pic3 != null) {
                builder.addFormDataPart("store_img", "" + pic3.getName(), RequestBody.create(
                        MediaType.parse(pic3.toURI().toURL().openConnection().getContentType()), pic3));
            }
            reqBody = builder.build();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (reqBody == null)
            return false;

        Log.d(TAG, "alex log: " + reqBody);
        final Request request = new Request.Builder()
                .header("Accept", "application/json")
                .url(url)
                .post(reqBody)
                .build();
        // The reply is handled the same way as in forJsonAndFile: 2xx non-blank text goes to
        // cb.onResponse, blank text goes to saveException with json, and other codes go to
        // cb.onFailure.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onFailure(request, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                Log.d(TAG, "alex log: " + responseBody);

                if (response.isSuccessful()) {
                    if (responseBody == null || (responseBody.equals("")) || (responseBody.equals("null") || (responseBody.equals("Null")) || (responseBody.equals("NULL")))) {
                        if (!url.equals(CAUGHT_EXCEPTIONS_URL))
                            UtilityMethods.saveException(url, json, responseBody);
                    } else {
                        cb.onResponse(responseBody);
                    }

                } else {
                    cb.onFailure(request, new IOException("Unexpected code " + response));
                }
            }
        });
        return true;
    }


    /**
     * Sends a GET with an Accept: application/json header. Unlike the POST methods it has no
     * connectivity check and no return value, so an offline device reaches cb.onFailure through
     * OkHttp instead.
     */
    public static void forGetRequestOnly(final String url, final HitRequestCallBack cb) {
        Log.d(TAG, "alex log: " + url);
        final Request request = new Request.Builder()
                .header("Accept", "application/json")
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                cb.onFailure(request, e);

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String responseBody = response.body().string();
                Log.d(TAG, "alex log: " + responseBody);

                if (response.isSuccessful()) {
                    if (responseBody == null || (responseBody.equals("")) || (responseBody.equals("null") || (responseBody.equals("Null")) || (responseBody.equals("NULL")))) {
                        // Here a blank body also shows a snackbar, and saveException gets "" as
                        // its JSON argument because a GET sends no body.
                        UtilityMethods.ShowSnackBarNotification("Check your internet and try again");
                        if (!url.equals(CAUGHT_EXCEPTIONS_URL))
                            UtilityMethods.saveException(url, "", responseBody);
                    } else {
                        // A non-blank body must also pass UtilityMethods.istokenValid. When that
                        // returns false, the method returns without calling cb at all.
                        if (!UtilityMethods.istokenValid(responseBody))
                            return;
                        cb.onResponse(responseBody);
                    }

                } else {
                    cb.onFailure(request, new IOException("Unexpected code " + response));
                }
            }
        });
    }

    /**
     * Posts jsonData under jsonVariableName with up to two files read from paths. They go under
     * picVariableName1 and picVariableName2 with the fixed upload names "pic1" and "pic2", and a
     * path counts as absent when null or empty. Example: filePath1 "/a.png" with filePath2 ""
     * takes the else branch and sends the JSON plus one picVariableName1 part.
     */
    public static boolean forJsonAndTwoFiles(String jsonVariableName, String picVariableName1, String picVariableName2,
                                             final String url, final String jsonData, String filePath1, String filePath2,
                                             final HitRequestCallBack cb) {
        if (!MainActivity.isNetworkConnected) {
            return false;
        }
        Log.d(TAG, "alex log: " + url);
        MultipartBody reqBody = null;
        // Declared final without a value: each branch below assigns it exactly once, and the
        // anonymous callback captures it to hand back in onFailure.
        final Request request;
        // With both paths present, all three parts are built in one chain, so a failure on either
        // file leaves reqBody null and the method returns false.
        if (filePath1 != null && !filePath1.isEmpty() && filePath2 != null && !filePath2.isEmpty()) {
            final File file1 = new File(filePath1);
            final File file2 = new File(filePath2);
            try {
                reqBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)

                        .addFormDataPart(jsonVariableName, jsonData)

                        .addFormDataPart(picVariableName1, "pic1", RequestBody.create(
                                MediaType.parse(file1.toURI().toURL().openConnection().getContentType()), file1))

                        .addFormDataPart(picVariableName2, "pic2", RequestBody.create(
                                MediaType.parse(file2.toURI().toURL().openConnection().getContentType()), file2))

                        .build();

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (reqBody == null)
                return false;

            request = new Request.Builder()
                    .header("Accept", "application/json")
                    .url(url)
                    .post(reqBody)
                    .build();
        } else {
            try {
                // A lone file still goes with the JSON
                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)

                        .addFormDataPart(jsonVariableName, jsonData);
                // When neither path is usable, both checks are skipped and only the JSON field is
                // sent.
                if (filePath1 != null && !filePath1.isEmpty()) {
                    final File file1 = new File(filePath1);
                    builder.addFormDataPart(picVariableName1, "pic1", RequestBody.create(
                            MediaType.parse(file1.toURI().toURL().openConnection().getContentType()), file1));
                }
                if (filePath2 != null && !filePath2.isEmpty()) {
                    final File file2 = new File(filePath2);
                    builder.addFormDataPart(picVariableName2, "pic2", RequestBody.create(
                            MediaType.parse(file2.toURI().toURL().openConnection().getContentType()), file2));
                }
                reqBody = builder.build();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (reqBody == null)
                return false;

            Log.d(TAG, "alex log: " + reqBody);
            request = new Request.Builder()
                    .header("Accept", "application/json")
                    .url(url)
                    .post(reqBody)
                    .build();
        }
        // Response handling matches the other multipart methods. Blank 2xx text is passed to
        // saveException together with jsonData.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onFailure(request, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                Log.d(TAG, "alex log: " + responseBody);

                if (response.isSuccessful()) {
                    if (responseBody == null || (responseBody.equals("")) ||
                            (responseBody.equals("null") || (responseBody.equals("Null"))
                                    || (responseBody.equals("NULL")))) {
                        if (!url.equals(CAUGHT_EXCEPTIONS_URL))
                            UtilityMethods.saveException(url, jsonData, responseBody);
                    } else {
                        cb.onResponse(responseBody);
                    }

                } else {
                    cb.onFailure(request, new IOException("Unexpected code " + response));
                }
            }
        });
        return true;
    }

    /**
     * Builds the same form as forJsonAndTwoFiles, but takes File objects, treats only null as
     * absent, and uploads each file under its own name instead of "pic1" or "pic2". Returns false
     * when offline or when any present file's part fails to build.
     */
    public static boolean forJsonAndTwoFiles2(String jsonVariableName, String picVariableName1, String picVariableName2,
                                              final String url, final String jsonData, File file1, File file2,
                                              final HitRequestCallBack cb) {
        if (!MainActivity.isNetworkConnected) {
            return false;
        }
        Log.d(TAG, "alex log: " + url);
        MultipartBody reqBody = null;
        final Request request;
        // Example: file1 set with file2 null falls to the else branch and sends two parts, the
        // JSON and picVariableName1.
        if (file1 != null && file2 != null) {
            try {
                reqBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)

                        .addFormDataPart(jsonVariableName, jsonData)

                        .addFormDataPart(picVariableName1, file1.getName(), RequestBody.create(
                                MediaType.parse(file1.toURI().toURL().openConnection().getContentType()), file1))

                        .addFormDataPart(picVariableName2, file2.getName(), RequestBody.create(
                                MediaType.parse(file2.toURI().toURL().openConnection().getContentType()), file2))

                        .build();

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (reqBody == null)
                return false;

            request = new Request.Builder()
                    .header("Accept", "application/json")
                    .url(url)
                    .post(reqBody)
                    .build();
        } else {
            // Any exception while building a present file's part leaves reqBody null, so the check
            // below returns false and no partial form is sent.
            try {
                // A lone file still goes with the JSON
                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)

                        .addFormDataPart(jsonVariableName, jsonData);
                if (file1 != null) {
                    builder.addFormDataPart(picVariableName1, file1.getName(), RequestBody.create(
                            MediaType.parse(file1.toURI().toURL().openConnection().getContentType()), file1));
                }
                if (file2 != null) {
                    builder.addFormDataPart(picVariableName2, file2.getName(), RequestBody.create(
                            MediaType.parse(file2.toURI().toURL().openConnection().getContentType()), file2));
                }
                reqBody = builder.build();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (reqBody == null)
                return false;

            Log.d(TAG, "alex log: " + reqBody);
            request = new Request.Builder()
                    .header("Accept", "application/json")
                    .url(url)
                    .post(reqBody)
                    .build();
        }
        // Queued on the shared client with its default timeouts. Blank 2xx text goes to
        // saveException with jsonData, unless url is the exceptions endpoint.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onFailure(request, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                Log.d(TAG, "alex log: " + responseBody);

                if (response.isSuccessful()) {
                    if (responseBody == null || (responseBody.equals("")) ||
                            (responseBody.equals("null") || (responseBody.equals("Null"))
                                    || (responseBody.equals("NULL")))) {
                        if (!url.equals(CAUGHT_EXCEPTIONS_URL))
                            UtilityMethods.saveException(url, jsonData, responseBody);
                    } else {
                        cb.onResponse(responseBody);
                    }

                } else {
                    cb.onFailure(request, new IOException("Unexpected code " + response));
                }
            }
        });
        return true;
    }
}

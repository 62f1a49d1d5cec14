/*
 * Builds and sends a multipart/form-data POST that carries text fields and files, and reports
 * upload progress. The fluent setters only store values. build() returns an inner RequestCall that
 * reads those fields when execute() runs, so setter calls made after build() still change what
 * gets sent. execute() assembles the multipart body, wraps it in ProgressBody, maps the URL
 * through OkHttpUtils and hands the call, id and callback to OkHttpUtils.execute. ProgressBody
 * counts bytes as OkHttp writes them and posts each fraction to the main thread.
 */
package com.garnenor.app.utils.okhttp.builder;

import com.garnenor.app.utils.okhttp.OkHttpUtils;
import com.garnenor.app.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/** multipart/form-data 的 POST 请求，上传进度通过 StringCallback.inProgress 回调 */
public class PostFormBuilder {

    private String url;
    private Map<String, String> params;
    private Map<String, String> headers;
    private int id;
    /**
     * fileNames and files are parallel lists: entry i of fileNames holds the form field name and
     * the file name sent for entry i of files, and addFile keeps the two lists the same length.
     */
    private final List<String[]> fileNames = new ArrayList<>();
    private final List<File> files = new ArrayList<>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public PostFormBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public PostFormBuilder id(int id) {
        this.id = id;
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        fileNames.add(new String[]{name, filename});
        files.add(file);
        return this;
    }

    public RequestCall build() {
        return new RequestCall();
    }

    public class RequestCall {

        public void execute(StringCallback callback) {
            // Text params go in first, in the map's iteration order, and files follow in the order
            // they were added.
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    body.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            for (int i = 0; i < files.size(); i++) {
                // Every file is sent as application/octet-stream, whatever its real type.
                body.addFormDataPart(fileNames.get(i)[0], fileNames.get(i)[1],
                        RequestBody.create(MediaType.parse("application/octet-stream"), files.get(i)));
            }
            Request.Builder request = new Request.Builder().url(OkHttpUtils.mapUrl(url))
                    .post(new ProgressBody(body.build(), callback));
            if (headers != null) {
                // Headers.of builds the header set from the whole map, and request.headers
                // replaces any headers already on the builder.
                request.headers(Headers.of(headers));
            }
            // The id passed here is the same id that ProgressBody hands to inProgress, so one
            // callback can tell requests apart.
            OkHttpUtils.execute(OkHttpUtils.getClient().newCall(request.build()), id, callback);
        }
    }

    private class ProgressBody extends RequestBody {

        private final RequestBody delegate;
        private final StringCallback callback;

        ProgressBody(RequestBody delegate, StringCallback callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The total is read once, before writing starts. If the delegate reports -1 (unknown
            // length) or 0, every write reports progress 1.
            final long total = contentLength();
            // The delegate writes into a buffered wrapper whose ForwardingSink counts bytes on
            // their way to the real sink. For example, with a total of 1000 and chunks of 400, 400
            // and 200, progress goes 0.4, 0.8, 1.0.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final float progress = total > 0 ? written * 1.0f / total : 1f;
                    // progress is a final local for each write, so each posted Runnable carries
                    // its own value rather than the latest one.
                    OkHttpUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.inProgress(progress, total, id);
                        }
                    });
                }
            });
            delegate.writeTo(counting);
            // Flushing pushes the wrapper's last buffered bytes into the real sink. Without it,
            // the tail of the body would stay in the wrapper and would be neither counted nor
            // sent.
            counting.flush();
        }
    }
}

/*
 * Sends named method calls to a content provider at a fixed URI and returns its Bundle reply. call
 * reuses one provider client across calls where the platform allows it, and otherwise uses
 * ContentResolver.call. Both methods are synchronized, so they share that client under one lock.
 * close releases the client, and a later call acquires a fresh one.
 */
package cn.rq.pda.sdk;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

final class RemoteApiCaller {
  private static final String API_PROVIDER = "content://cn.rq.pda.sdk.provider.ScanApiProvider";            //与服务器一致
  private final        Uri            serverUri;
  private final        ContentResolver contentResolver;
  private              ContentProviderClient contentProviderClient;

  RemoteApiCaller(Context context) {
    serverUri = Uri.parse(API_PROVIDER);
    contentResolver = context.getContentResolver();
  }

  synchronized Bundle call(String method, String arg, Bundle extras) {
    PDALog.d("Remote Api Call -----");
    Bundle response;
    try {
      PDALog.i("Call Method: " + method + "\nCall Args: " + extras.toString());
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        // The client is stored in the field, so it is acquired once and reused until close. If
        // acquisition returns null, this call uses the resolver path instead.
        contentProviderClient = acquireContentProviderClient();
        if (contentProviderClient != null) {
          response = contentProviderClient.call(method, arg, extras);
        } else {
          //Fallback to the content resolver call
          response = contentResolver.call(serverUri, method, arg, extras);
        }
      } else {
        //ContentProviderClient.call is not available before API 17
        response = contentResolver.call(serverUri, method, arg, extras);
      }
      if (response != null) {
        PDALog.i("Call " + method + " Success\n" + response.toString());
      }
    } catch (Exception e) {
      PDALog.e("call remote api failure!", e);
      throw new PDAException(e);
    }
    // A null reply becomes a PDAException just as a thrown failure does, so callers get either a
    // non-null Bundle or an exception.
    if (response == null) {
      PDALog.e("Remote call did not return results!");
      throw new PDAException("Remote call did not return results!");
    }
    return response;
  }

  private ContentProviderClient acquireContentProviderClient() {
    if (contentProviderClient != null) return contentProviderClient;
    return contentResolver.acquireContentProviderClient(serverUri);
  }

  synchronized void close() {
    if (contentProviderClient != null) {
      //ContentProviderClient.close() is only available from API 24, release() before it
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) contentProviderClient.close();
      else contentProviderClient.release();
      contentProviderClient = null;
    }
  }

}

/*
 * Turns one candidate JSON string into a Candidate, adds it to MainApp.buffered, and starts
 * loading its photo into MainApp.memCache under the candidate's uid. MainApp.IIP counts photo
 * loads that have not yet ended, so other code can tell when images are still pending. The task's
 * result is always the empty string.
 */
package com.zenroro.analyzer;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadNewCandidate extends AsyncTask<String, String, String> {
    @Override
    protected String doInBackground(String... strings) {
        String data = strings[0];
        String line = "";

        // IIP rises by 1 here and falls by 1 when the bitmap is ready, the load fails or is
        // cleared, or parsing throws before any load starts.
        MainApp.IIP++;
        try{

            final JSONObject jobj = new JSONObject(data);

            final Candidate candidate = new Candidate();

            // optString gives "" when suid is missing, but the get calls below throw instead,
            // which skips both the add and the image load.
            candidate.uid = jobj.optString("suid");
            // optInt falls back to 0 when synastry is absent or not a number.
            candidate.synastry = MainApp.fdates.get(jobj.optInt("synastry"));

            candidate.pic = jobj.getString("photo");
            candidate.rel = jobj.getInt("rel");
            candidate.sex = jobj.getInt("sex");
            candidate.city = jobj.getString("city");
            candidate.country = jobj.getString("country");
            candidate.name = jobj.getString("name");
            // The candidate is buffered before its photo exists, so a reader can find it in
            // buffered while memCache has no bitmap for its uid yet.
            MainApp.buffered.add(candidate);

            Log.w("MY","Object Candidate formed successfully: " + candidate.uid + " " + MainApp.BIP);

            Log.w("MY","UPLOAD NEW image START");
            Glide.with(MainApp.getContext())
                    .asBitmap()
                    .load(candidate.pic)
                    .fitCenter()
                    .into(new CustomTarget<Bitmap>(604,604) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            Log.w("MY","memcache "+candidate.uid);
                            MainApp.memCache.put(candidate.uid,resource);
                            MainApp.IIP--;
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            MainApp.IIP--;
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            MainApp.IIP--;
                        }
                    });

        } catch (JSONException je){
            Log.w("MY", data+"JSON ex in LoadBuffCandidates");
            MainApp.IIP--;
        }



        return line;
    }
    @Override
    protected void onPostExecute(String res){
        super.onPostExecute(res);
    }
}

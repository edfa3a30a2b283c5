/*
 * Wraps one VK user, identified by the uid string, and fills its fields through blocking VK API
 * calls. CityCountry loads the name, sex, relation, city and country. CheckLimits filters the user
 * by recent activity and by photo and friend counts, and sets bdatecheck. GetPic picks a profile
 * photo URL. Each request method resets the shared check flag before its request and its callbacks
 * clear it on failure, and CheckLimits and GetPic copy its inverse into skip, so uid must be set
 * before any of them runs.
 */
package com.zenroro.analyzer;

import android.os.Parcel;
import android.util.Log;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

public class Candidate {
    public String uid;
    public String pic;
    public SynastryDate synastry;
    public String name, city, country;
    public int sex,rel, can_message;
    /**
     * Indexed by the VK relation code rel, from 0 to 8, with index 0 an empty string; the female
     * array is used when sex is 1.
     */
    private String[] status_f = {"", "не замужем", "есть друг", "помолвлена", "замужем", "всё сложно", "в активном поиске", "влюблена", "в гражданском браке"};
    private String[] status_m = {"", "не женат", "есть подруга", "помолвлен", "женат", "всё сложно", "в активном поиске", "влюблён", "в гражданском браке"};
    /**
     * Result flag shared by the request methods; each one sets it to true before its request and
     * its callbacks set it to false on failure.
     */
    private Boolean check = true;
    public Boolean skip = false;
    /**
     * Maximum age of last_seen in seconds: 2592000 / 86400 = 30 days.
     */
    private long last_access = 2592000;
    /**
     * The photo count must be greater than this, so 4 photos fail and 5 pass.
     */
    private int photocount = 4;
    /**
     * The friend count must be at least this, so 24 friends fail and 25 pass.
     */
    private int friendscount = 25;
    /**
     * Set by CheckLimits only when the user passes every other filter; otherwise it keeps its
     * previous value.
     */
    public int bdatecheck = 0;



    protected Candidate() { }
    /**
     * Blocks until the users.get response is handled. If the city or country object is missing,
     * the JSONException clears check, but name, sex and rel have already been assigned by then.
     */
    public void CityCountry(){
        check = true;
        VKParameters params = VKParameters.from("fields", "city,country,relation,sex", "user_ids", uid);
        VKRequest r = VKApi.users().get(params);
        r.attempts = 2;

        r.executeSyncWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    // Only one user id is sent, so only the first array element is read.
                    JSONObject jResponse = response.json.getJSONArray("response").getJSONObject(0);

                    name = jResponse.optString("first_name");
                    sex = jResponse.optInt("sex");
                    rel = jResponse.optInt("relation");
                    JSONObject jCity = jResponse.getJSONObject("city");
                    city = jCity.optString("title");
                    JSONObject jCountry = jResponse.getJSONObject("country");
                    country = jCountry.optString("title");

                } catch (JSONException j) {
                    Log.w("MY", "JSON err in CheckLimits");
                    check = false;
                }
            }
        });
    }
    /**
     * Returns the text for rel from the array that matches sex; any sex other than 1 uses the male
     * form.
     */
    public String GetRelString(){
        if (sex == 1)
            return status_f[rel];
        else
            return status_m[rel];
    }
    /**
     * Skips values that are empty or the literal "null"; for example, city A with country B gives
     * "A, B", and country B alone gives ", B".
     */
    public String GetCityCountry(){
        String ret = "";
        if (!city.equals("null") && !city.isEmpty())
            ret += city;
        if (!country.equals("null") && !country.isEmpty())
            ret += ", " + country;
        return ret;
    }
    /**
     * Returns true only when the user was seen within last_access, has more than photocount photos
     * and at least friendscount friends, and no JSON or request error occurred.
     */
    public Boolean CheckLimits(){
        check = true;
        VKParameters params = VKParameters.from("fields", "counters,last_seen,bdate,can_write_private_message", "user_ids", uid);
        VKRequest r = VKApi.users().get(params);
        r.attempts = 2;
        r.executeSyncWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    JSONObject jResponse = response.json.getJSONArray("response").getJSONObject(0);
                    can_message = jResponse.optInt("can_write_private_message");
                    JSONObject jLastSeen = jResponse.getJSONObject("last_seen");
                    long last_seen = jLastSeen.optLong("time");
                    // The current time is converted from milliseconds to seconds before it is
                    // compared; for example, a visit 31 days ago is 2678400 seconds ago, which is
                    // above 2592000, so the user fails.
                    if ((System.currentTimeMillis()/1000 - last_seen) > last_access) {
                        check = false;
                    }
                    else {
                        JSONObject jCounters = jResponse.getJSONObject("counters");
                        // The filters run in order and the first one that fails stops the chain; a
                        // user with 4 photos fails even with many friends.
                        if (jCounters.optInt("photos") <= photocount)
                            check = false;
                        else if (jCounters.optInt("friends") < friendscount)
                            check = false;
                        else {
                            String bdate =  jResponse.optString("bdate");
                            if (bdate == null)
                                bdatecheck = -1;
                            else if (bdate.split("\\.").length != 3)
                                bdatecheck = 0;
                            else
                                bdatecheck = 1;
                        }
                    }
                } catch (JSONException j) {
                    Log.w("MY", "JSON err in CheckLimits");
                    check = false;
                }
            }

            @Override
            public void onError(VKError error) {
                Log.w("MY", "CHECK LIMITS ERROR " + error.errorMessage + " " + error.errorCode);
                check = false;
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                Log.w("MY", "Failed");
            }
        });
        // This runs after executeSyncWithListener returns, so the callbacks have already set
        // check.
        skip = !check;
        return check;
    }
    /**
     * Reads the fields in a fixed order that has to match the order they were written in; name,
     * city and country are not read, so they stay null after this constructor.
     */
    protected Candidate(Parcel in) {
        uid = in.readString();
        pic = in.readString();
        synastry = in.readParcelable(SynastryDate.class.getClassLoader());
        can_message = in.readInt();
        skip = in.readByte() != 0;
        bdatecheck = in.readInt();
        last_access = in.readLong();
        photocount = in.readInt();
        friendscount = in.readInt();
        rel = in.readInt();
        sex = in.readInt();
    }
    public Boolean GetPic(){
        Log.w("MY", "User " + uid + " Get Pic START");
        check = true;
        // Asks for the user's profile album; only the first returned item is used.
        VKParameters param = VKParameters.from("owner_id", uid, "album_id", "profile", "rev", "1");
        VKRequest r = new VKRequest("photos.get", param);
        r.executeSyncWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                try{
                    Log.w("MY", "GET PIC TRUE");
                    JSONObject jResponse = response.json.optJSONObject("response");
                    JSONArray jArray = jResponse.getJSONArray("items");
                    JSONObject jNames = jArray.getJSONObject(0);
                    JSONArray names = jNames.names();
                    // The photo object's keys include size keys of the form photo_N, and
                    // MaxNameKey chooses one of them.
                    String maxNameKey = MaxNameKey(names);
                    pic = jNames.optString(maxNameKey);
                    check = true;
                } catch (JSONException j) {
                    Log.w("MY", "JSON exception");
                    check = false;
                }
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                Log.w("MY", "GET PIC ERROR " + error.errorMessage + " " + error.errorCode);
                check = false;
            }

            @Override
            public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
                super.onProgress(progressType, bytesLoaded, bytesTotal);
            }
        });
        skip = !check;
        Log.w("MY", "User " + uid + " Get Pic: " + check);
        return check;

    }
    // Takes the first photo_N key reaching the preferred size, otherwise the largest one found.
    private static String MaxNameKey(JSONArray names){
        // For example, with size 130 and keys photo_75, photo_130 and photo_604 in that order, max
        // becomes 75, then 130 reaches size and stops the loop, giving "photo_130". If there is no
        // photo_ key, the result is "photo_0".
        int[] photo_size = new int[] { 130, 604 };
        // MainApp.PHOTOS_SIZE chooses between 130 and 604 by index.
        int size = photo_size[MainApp.PHOTOS_SIZE];
        int max = 0;
        String t;
        int length = names.length();
        for(int i = 0; i < length; i++){
            t = names.optString(i);
            if(t.contains("photo_")){
                String[] aaa = t.split("_");
                // Takes the number after the first underscore, so "photo_604" gives 604.
                int j = Integer.parseInt(aaa[1]);
                if(j >= size) {
                    max = j;
                    break;
                }
                if(j > max)
                    max = j;
            }
        }
        return "photo_" + String.valueOf(max);
    }
    @Override
    public boolean equals(Object other){
        if (!(other instanceof Candidate))
            return false;
        // Two candidates are equal when their uid strings are equal, and also when both uids are
        // null.
        return Objects.equals(((Candidate) other).uid, this.uid);
    }

    @Override
    public int hashCode(){
        // This stays consistent with equals because equal uids parse to the same int; uid must be
        // a decimal integer string.
        return (Integer.parseInt(this.uid));
    }

}

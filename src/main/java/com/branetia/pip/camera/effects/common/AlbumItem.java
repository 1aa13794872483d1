package com.branetia.pip.camera.effects.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the home pager: a promoted app (package name and web thumb) or a built-in drawable,
 * named by its thumb.
 */
public class AlbumItem {
    public String pName;
    private String thumb;
    // Stays -1 until the thumb has loaded; the pager ignores taps until then.
    private long id = -1;

    public AlbumItem(JSONObject obj) throws JSONException {
        this.pName = obj.getString("packageName");
        this.thumb = obj.getString("thumb_url");
    }

    public AlbumItem(String drawableName) {
        this.thumb = drawableName;
    }

    public String getThumb() {
        return thumb;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}

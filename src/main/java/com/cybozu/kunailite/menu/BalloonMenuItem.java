/*
 * Describes one balloon menu entry: a label, a target url, an icon type and an optional icon
 * address. applyUrl makes that icon address absolute based on the stored connection type, using
 * absoluteUrl for relative paths.
 */
package com.cybozu.kunailite.menu;

import android.content.Context;

import androidx.core.app.h;

import java.net.MalformedURLException;
import java.net.URL;

public class BalloonMenuItem {
    private String label;
    private String url;
    private IconType iconType;
    /**
     * hasUrl and resolvedUrl describe the icon address only, not the target url.
     */
    private boolean hasUrl;
    private String resolvedUrl;
    
    public BalloonMenuItem() {
    }
    
	public String getResolvedUrl() {
		return resolvedUrl;
	}

	public String getLabel() {
		return label;
	}
	public String getUrl() {
		return url;
	}
    public boolean hasUrl() {
    	return hasUrl;
    }
	public IconType getIconType() {
		return iconType;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	public void setLabel(String label) {
		this.label = label;
	}

	public void applyUrl(String iconUrl, Context context) {
        if(h.e(iconUrl)) {
            resolvedUrl = null;
            hasUrl = false;
        } else {
            hasUrl = true;
            int type = h.a("connection_new_type", 0, context);
            String baseUrl = h.a("directUrl", "", context);

            // Type 1 joins onto the stored direct url, types 2 and 3 onto the fixed service host,
            // and every other type keeps the icon address unchanged.
            switch(type) {
            case 1:
                resolvedUrl = absoluteUrl(iconUrl, baseUrl);
                break;
            case 2:
            case 3:
                resolvedUrl = absoluteUrl(iconUrl, "https://m.service.example");
                break;
            default:
                resolvedUrl = iconUrl;
                break;
            }
        }
	}
	
	public static String absoluteUrl(String urlLike, String baseUrlLike) {
		URL url, baseUrl;
		try {
			url = new URL(urlLike);
			// ok
			return urlLike;
		} catch (MalformedURLException ignored) {
		}
		
		// Reached only when urlLike does not parse on its own; if the base does not parse either,
		// the result is null.
		try {
			baseUrl = new URL(baseUrlLike);
		} catch (MalformedURLException e) {
			return null;
		}

		String host = baseUrl.getHost();
		if (baseUrl.getPort() != -1) {
			host = host + ":" + baseUrl.getPort();
		}
		String proto = baseUrl.getProtocol();
		if (urlLike.startsWith("/")) {
			return proto + "://" + host + urlLike;
		} else {
			return proto + "://" + host + "/" + urlLike;
		}
	}

	public void setIconType(IconType iconType) {
		this.iconType = iconType;
	}
}

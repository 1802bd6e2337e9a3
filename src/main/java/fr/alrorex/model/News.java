/*
 * News item mapped by Gson from snake_case keys: guidebook ID, picture URL, and web URL.
 */
package fr.alrorex.model;

import com.google.gson.annotations.SerializedName;

public class News {
	@SerializedName("topo_id")
	public int guidebookId;

	@SerializedName("picture_url")
	public String pictureUrl;

	@SerializedName("web_url")
	public String webUrl;
}

package com.synelia.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of PUT /customers/upload_image: the uploaded photo.
 */
public class ResponseImageUpload {

	@SerializedName("image")
	Image image;

	public Image getImage() {
		return image;
	}

	/**
	 * An image by URL, as {medium}. Also the photo of a profile and of a wallet package.
	 */
	public static class Image {

		@SerializedName("medium")
		String medium;

		public String getMedium() {
			return medium;
		}
	}
}

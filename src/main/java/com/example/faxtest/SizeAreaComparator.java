package com.example.faxtest;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Comparator for camera sizes based on picture area.
 */
public final class SizeAreaComparator implements Comparator<Camera.Size> {

	@Override
	public int compare(Camera.Size size1, Camera.Size size2) {
		// Ascending by area. Stays within int range for camera sizes: 4000x3000 is 12,000,000.
		return size1.width * size1.height - size2.width * size2.height;
	}

}

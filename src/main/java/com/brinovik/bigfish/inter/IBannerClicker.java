package com.brinovik.bigfish.inter;

/**
 * Single-method callback that receives a string named urlString on a click.
 */
public interface IBannerClicker {
	void onClick(String urlString);
}

/*
 * Single-method callback that hands an EptNewClassMediaInfo to whoever implements it.
 */
package com.brinovik.bigfish.inter;

import com.brinovik.bigfish.entity.EptNewClassMediaInfo;

public interface OnPlatformFragmentInteraction {
	public void onPlatformFragmentInteraction(EptNewClassMediaInfo item);
}

/*
 * Single-method callback that hands an EptDoc to whoever implements it.
 */
package com.brinovik.bigfish.inter;

import com.brinovik.bigfish.entity.EptDoc;

public interface OnDocFragmentInteraction {
	public void onDocFragmentInteraction(EptDoc doc);
}

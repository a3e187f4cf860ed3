package com.brinovik.bigfish.entity;

/**
 * Plain holder for one document of a class.
 */
public class EptDoc {

	private String id;
	private String docTitle;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDocTitle() {
		return docTitle;
	}

	public void setDocTitle(String docTitle) {
		this.docTitle = docTitle;
	}
}

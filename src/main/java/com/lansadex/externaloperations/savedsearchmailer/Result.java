/*
 * Holds one search hit for mailing. The name and description are HTML-encoded once here, so Mailer
 * inserts them directly.
 */
package com.lansadex.externaloperations.savedsearchmailer;

import com.lansadex.openfoundation.util.XPDateTime;

class Result
{
    int m_objectId;
    int m_classId;
    String m_name;
    String m_description;
    XPDateTime m_lastModified;
    String m_docURL;
	String m_appType;
    
	public static final String PORTAL_APP = "PTPORTAL";
	public static final String COLLAB_APP = "PTCOLLAB";
	public static final String CONTENT_APP = "PTCONTENT";
	

    Result(int objectId, int classId, String name, String description, XPDateTime lastModified, String docURL, String appType)
    {
	m_objectId = objectId;
	m_classId = classId;
	// HTMLEncoder turns null into an empty string, so these fields are never null.
	m_name = HTMLEncoder.encode(name);
	m_description = HTMLEncoder.encode(description);
	m_lastModified = lastModified;
	m_docURL = docURL;
	m_appType = appType;
    }
}

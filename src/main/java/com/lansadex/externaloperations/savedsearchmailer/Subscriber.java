/*
 * Holds one mail recipient: portal user ID, display name and email address.
 */
package com.lansadex.externaloperations.savedsearchmailer;

class Subscriber
{
    Subscriber (int userId, String name, String email)
    {
        m_userId = userId;
        m_name = name;
        m_email = email;
    }

    int m_userId;
    String m_name;
    String m_email;
}

// Stand-in for the host's console session service: nobody is signed in.
package com.kms.katalon.session.core.services;

import com.kms.katalon.session.core.model.UserInfo;

public class ConsoleSessionManager implements ISessionManager {
    @Override
    public UserInfo getUserInfo() { return null; }
}

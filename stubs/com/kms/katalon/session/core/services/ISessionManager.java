// Stand-in for the host's session service.
package com.kms.katalon.session.core.services;

import com.kms.katalon.session.core.model.UserInfo;

public interface ISessionManager {
    UserInfo getUserInfo();
}

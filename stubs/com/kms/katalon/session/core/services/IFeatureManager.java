// Stand-in for the host's entitlement service.
package com.kms.katalon.session.core.services;

import com.kms.katalon.session.core.model.ProductFeature;

public interface IFeatureManager {
    boolean canUse(ProductFeature feature);
}

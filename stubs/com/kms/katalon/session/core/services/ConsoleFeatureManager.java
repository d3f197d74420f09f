// Stand-in for the host's console entitlement service: nothing is entitled unless a test grants it.
package com.kms.katalon.session.core.services;

import com.kms.katalon.session.core.model.ProductFeature;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class ConsoleFeatureManager implements IFeatureManager {
    private final Set<ProductFeature> granted = Collections.synchronizedSet(EnumSet.noneOf(ProductFeature.class));

    @Override
    public boolean canUse(ProductFeature feature) { return granted.contains(feature); }

    public void grantForTest(ProductFeature feature) { granted.add(feature); }
}

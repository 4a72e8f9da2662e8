package com.oracle.webservices.impl;

import com.sun.xml.ws.api.ComponentEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.ws.WebServiceFeature;

/**
 * Container component that offers the features it was built with as service-provider
 * implementations: a feature is returned for an SPI type it is an instance of.
 */
public class JRFComponent implements ComponentEx {

  private final List<WebServiceFeature> features;

  public JRFComponent(WebServiceFeature[] features) {
    this.features = new ArrayList<WebServiceFeature>(Arrays.asList(features));
  }

  /** Returns the first feature that is an instance of the SPI type, or null. */
  @Override
  public <S> S getSPI(Class<S> spiType) {
    for (WebServiceFeature f : features) {
      if (spiType.isInstance(f)) {
        return spiType.cast(f);
      }
    }
    return null;
  }

  /** Returns every feature that is an instance of the SPI type. */
  @Override
  public <S> Iterable<S> getIterableSPI(Class<S> spiType) {
    List<S> result = new ArrayList<S>();
    for (WebServiceFeature f : features) {
      if (spiType.isInstance(f)) {
        result.add(spiType.cast(f));
      }
    }
    return result;
  }
}

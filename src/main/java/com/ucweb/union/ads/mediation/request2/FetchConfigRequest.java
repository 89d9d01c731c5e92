package com.ucweb.union.ads.mediation.request2;

import com.ucweb.union.ads.mediation.request2.config.MediationDataParser;
import com.ucweb.union.base.locator.ComponentLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

/** Fetches the mediation config of the given placements and stores it for AdRequestTask. */
public class FetchConfigRequest extends AbstractFetchRequest {
  private final String[] placements;

  public FetchConfigRequest(String appId, Map<String, Object> trackParams, String... placements) {
    super(placements.length > 0 ? placements[0] : "", appId, trackParams);
    this.placements = placements;
  }

  @Override
  public String getRequestType() {
    return "mediation";
  }

  @Override
  public String getRequestName() {
    return "fetch_config";
  }

  @Override
  String getNonce() {
    return UUID.randomUUID().toString();
  }

  @Override
  JSONArray getConfigs() {
    JSONArray configs = new JSONArray();
    for (String placement : placements) {
      configs.put(placement);
    }
    return configs;
  }

  @Override
  boolean parseData(JSONObject data) {
    try {
      return ComponentLocator.get(MediationDataParser.class).parse(data);
    } catch (JSONException e) {
      return false;
    }
  }
}

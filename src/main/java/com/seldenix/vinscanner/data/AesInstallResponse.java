/*
 * Holds an install response made of three parts: credentials, business information and a list of
 * target configurations. Fields are public and also have getters and setters, and the no-argument
 * constructor lets an instance be created empty and filled field by field. toJson turns the whole
 * object back into URL-encoded JSON text for sending.
 */
package com.seldenix.vinscanner.data;

import com.seldenix.vinscanner.utils.Utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class AesInstallResponse {

	public Credentials credentials;
	public BusinessInformation businessInformation;
	public List<TargetConfiguration> targetConfigurations;

	public AesInstallResponse() {
		super();
	}
	
	public AesInstallResponse(Credentials credentials, BusinessInformation businessInformation,
			List<TargetConfiguration> targetConfigurations) {
		super();
		this.credentials = credentials;
		this.businessInformation = businessInformation;
		this.targetConfigurations = targetConfigurations;
	}

	public Credentials getCredentials() {
		return credentials;
	}

	public void setCredentials(Credentials credentials) {
		this.credentials = credentials;
	}

	public BusinessInformation getBusinessInformation() {
		return businessInformation;
	}

	public void setBusinessInformation(BusinessInformation businessInformation) {
		this.businessInformation = businessInformation;
	}

	public List<TargetConfiguration> getTargetConfigurations() {
		return targetConfigurations;
	}

	public void setTargetConfigurations(List<TargetConfiguration> targetConfigurations) {
		this.targetConfigurations = targetConfigurations;
	}
	
	/**
	 * Serializes the object with Jackson's ObjectMapper, then form-URL-encodes the JSON text. For
	 * example, the text {"a":1} would become %7B%22a%22%3A1%7D, so it can travel as a single query
	 * or form value.
	 */
	public String toJson() {
		ObjectMapper objectMapper = new ObjectMapper();
		String output = null;
		// Each of the three exception kinds is logged and printed but not rethrown, so no
		// serialization exception reaches the caller.
		try {
			output = objectMapper.writeValueAsString(this);
		} catch (JsonGenerationException e) {
			Utils.logE(e.toString());
			e.printStackTrace();
		} catch (JsonMappingException e) {
			Utils.logE(e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Utils.logE(e.toString());
			e.printStackTrace();
		}
		
		return URLEncoder.encode(output);
	}

	@Override
	public String toString() {
		return "AesInstallResponse [credentials=" + credentials
				+ ", businessInformation=" + businessInformation
				+ ", targetConfigurations=" + targetConfigurations + "]";
	}
	
	

	
	
}

/*
 * Mutable holder for a network segment's name, gateway and subnet mask, all kept as strings with
 * no address parsing.
 */
package com.galnevia.business.utils.vo;

public class NetInfo {
	private String netName; // 网段名称
	private String gateway; // 网关
	private String subnetmask; // 子网掩码

	public String getNetName() {
		return netName;
	}

	public void setNetName(String netName) {
		this.netName = netName;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getSubnetmask() {
		return subnetmask;
	}

	public void setSubnetmask(String subnetmask) {
		this.subnetmask = subnetmask;
	}
}

/*
 * Holds one file's data for the service definition: whether the file is selected, the file itself,
 * its main annotation info and its list of detail annotation infos. Fields are public and also
 * have accessors; nothing is initialised, so each reference is null until set.
 */
package com.daltelin.pdt.text.annotations.service;

import java.util.List;

import org.eclipse.core.resources.IFile;

public class ServiceMobileAnnotationInfo {
	public boolean isFileSelected;
	public IFile file;
	public ServiceMobileMainAnnotationInfo mainAnnotationInfo;
	/**
	 * Null until setDetailAnnotationInfoList is called; the list passed in is stored as given.
	 */
	public List<ServiceMobileDetailAnnotationInfo> detailAnnotationInfoList;

	public boolean isFileSelected() {
		return isFileSelected;
	}

	public void setFileSelected(boolean isFileSelected) {
		this.isFileSelected = isFileSelected;
	}

	public IFile getFile() {
		return file;
	}

	public void setFile(IFile file) {
		this.file = file;
	}

	public ServiceMobileMainAnnotationInfo getMainAnnotationInfo() {
		return mainAnnotationInfo;
	}

	public void setMainAnnotationInfo(ServiceMobileMainAnnotationInfo mainAnnotationInfo) {
		this.mainAnnotationInfo = mainAnnotationInfo;
	}

	public List<ServiceMobileDetailAnnotationInfo> getDetailAnnotationInfoList() {
		return detailAnnotationInfoList;
	}

	public void setDetailAnnotationInfoList(List<ServiceMobileDetailAnnotationInfo> detailAnnotationInfoList) {
		this.detailAnnotationInfoList = detailAnnotationInfoList;
	}
}

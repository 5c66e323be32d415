package com.galnevia.process.wbs.change;

import java.util.ArrayList;
import java.util.List;

import com.galnevia.interfaceService.TransformService;

/**
 * The transfer type of the product itself, named by the dictionary entry secondClass: it has no
 * selection page of its own, so ChangeService fills the selected changes' task data.
 */
public class ChangeTransformService implements TransformService {

	public boolean hasChoosePage() {
		return false;
	}

	/* the service works on the selected list itself */
	public void setSrcSelected(List list) {
	}

	/* no template is confirmed here */
	public List getDstConfirmed() {
		return new ArrayList();
	}

	public String getPage() {
		return null;
	}
}

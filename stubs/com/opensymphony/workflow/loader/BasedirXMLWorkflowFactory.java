/*
 * Stand-in for the workflow factory of the patched OSWorkflow ("2.8") the code was written
 * against. WorkflowCreator keeps <mspLocalFile>workflows.xml, <workflows basedir="..."> with one
 * <workflow name type="file" location="<file name>"/> per enabled flow, and adds entries while the
 * program runs. The published XMLWorkflowFactory 2.7.0 reads that list once and ignores basedir;
 * this one rereads the list when the file changes, resolves each location against basedir, and
 * loads every descriptor with osworkflow's own WorkflowLoader (again when its file changes).
 * Property "resource" names the list (file path or URL); without it, <mspLocalFile>workflows.xml.
 */
package com.opensymphony.workflow.loader;

import com.opensymphony.workflow.FactoryException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BasedirXMLWorkflowFactory extends AbstractWorkflowFactory {
    private Map files = new HashMap();
    private Map descriptors = new HashMap();
    private Map loaded = new HashMap();
    private long listModified = -1;

    public synchronized WorkflowDescriptor getWorkflow(String name) throws FactoryException {
        readList();
        File file = (File) files.get(name);
        if (file == null) throw new FactoryException("Unknown workflow name \"" + name + "\"");
        Long modified = new Long(file.lastModified());
        WorkflowDescriptor descriptor = (WorkflowDescriptor) descriptors.get(name);
        if (descriptor == null || !modified.equals(loaded.get(name))) {
            try {
                descriptor = WorkflowLoader.load(file.toURL());
            } catch (Exception e) {
                throw new FactoryException("Error loading workflow " + file, e);
            }
            descriptors.put(name, descriptor);
            loaded.put(name, modified);
        }
        return descriptor;
    }

    public synchronized String[] getWorkflowNames() throws FactoryException {
        readList();
        return (String[]) files.keySet().toArray(new String[0]);
    }

    public boolean removeWorkflow(String name) throws FactoryException {
        throw new FactoryException("Workflow descriptors are written by WorkflowCreator");
    }

    public boolean saveWorkflow(String name, WorkflowDescriptor descriptor, boolean replace) throws FactoryException {
        throw new FactoryException("Workflow descriptors are written by WorkflowCreator");
    }

    private File listFile() {
        String resource = getProperties().getProperty("resource");
        if (resource == null || resource.length() == 0) {
            return new File(System.getProperty("mspLocalFile", ""), "workflows.xml");
        }
        return new File(resource.startsWith("file:") ? resource.substring(5) : resource);
    }

    private void readList() throws FactoryException {
        File list = listFile();
        if (!list.exists()) throw new FactoryException("Workflow list " + list + " does not exist");
        if (list.lastModified() == listModified) return;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(list);
            Element root = doc.getDocumentElement();
            String basedir = root.getAttribute("basedir");
            File base = basedir.length() > 0 ? new File(basedir) : list.getParentFile();
            Map map = new HashMap();
            NodeList nodes = root.getElementsByTagName("workflow");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                File file = new File(e.getAttribute("location"));
                map.put(e.getAttribute("name"), file.isAbsolute() ? file : new File(base, e.getAttribute("location")));
            }
            files = map;
            listModified = list.lastModified();
        } catch (Exception e) {
            throw new FactoryException("Error reading workflow list " + list, e);
        }
    }
}

/*
 * Compares an XML source stream against an XML template and collects extracted values into a
 * result document. Template text values in square brackets act as tags. A LOOP@ tag maps repeated
 * source children onto rows of a named databook, and any other tag stores the converted source
 * value as a named column in the current row. Non-tag nodes must match the template by type, name
 * and value, and each mismatch, extra child or missing child is logged as an exception message
 * rather than stopping the compare. If no column reaches the initial form databook, that databook
 * is dropped at the end.
 */
package com.obnodor.report.parser;

import com.obnodor.report.AbstractNode;
import com.obnodor.util.xml.XmlNode;
import com.obnodor.util.xml.XmlWorker;

import java.io.InputStream;
import java.util.List;

/**
 * The <code>XmlParser</code> reads XML formatted files.
 */
public class XmlParser extends AbstractParser
{

  /**
   * {@inheritDoc}
   */
  @Override
  public XmlNode compare(InputStream pTemplate, InputStream pSource) throws Exception
  {
    // The first element among the parsed template's sub nodes is taken as its root, skipping any
    // non-element nodes before it.
    XmlNode template = new XmlWorker().read(pTemplate);
    XmlNode templateRoot = null;
    XmlNode node;
    List<XmlNode> nodes;
    
    nodes = template.getSubNodes();
    for (int i = 0, size = nodes.size(); templateRoot == null && i < size; i++)
    {
      node = nodes.get(i);
      if (node.getType() == XmlNode.TYPE_ELEMENT)
      {
        templateRoot = node;
      }
    }
    
    String xsd = null;
    
    if (templateRoot != null)
    {
      List<XmlNode> attributes;
      XmlNode xmlns = null;
      
      attributes = templateRoot.getSubNodes();
      // Only the first attribute whose name starts with xmlns is used. For example, xmlns:xsi
      // leads to a lookup of xsi:noNamespaceSchemaLocation, while a plain xmlns leads to
      // noNamespaceSchemaLocation.
      for (int i = 0, size = attributes.size(); xmlns == null && i < size; i++)
      {
        node = attributes.get(i);
        if (node.getType() == XmlNode.TYPE_ATTRIBUTE && node.getName() != null && node.getName().startsWith("xmlns"))
        {
          xmlns = node;
        }
      }
      
      if (xmlns != null)
      {
        String sName = xmlns.getName();
        int index = sName.indexOf(':');
        if (index >= 0)
        {
          sName = sName.substring(index + 1) + ":noNamespaceSchemaLocation";
        }
        else
        {
          sName = "noNamespaceSchemaLocation";
        }

        xsd = templateRoot.getNodeValue("/" + sName);
      }
    }
    
    XmlWorker worker = new XmlWorker();
    
    // The schema location value itself is not passed on; its presence only turns on validation for
    // reading the source.
    if (xsd != null)
    {
      worker.setValidationEnabled(true);
    }

    XmlNode source = worker.read(pSource);
    XmlNode result = XmlNode.createXmlDeclaration();
    XmlNode current = new XmlNode("result");
    result.add(current);
    
    // The result starts with one unnamed form databook holding row 0, and tags without a loop name
    // write their columns there.
    XmlNode databook = getDataBook(current, null, true);
    XmlNode datarow = getDataRow(databook, 0);
    
    compare(template, source, result, datarow);
    
    // This has to run after the recursion, because only then is it known whether any column landed
    // in the form row.
    removeEmptyForm(current, databook, datarow);
    
    return result;
  }
  
  /**
   * Gets the unified loop tag by removing (1) if 
   * no exclamation mark is before it.
   * '[LOOP@<table>(1)]' => '[LOOP@<table>]'
   * 
   * @param pLoopTag the current loop tag
   * @return the unified loop tag
   */
  private String getUnifiedLoopTag(String pLoopTag)
  {
    // Only the first "(1)" is removed. For example, "table(1)" becomes "table", but "!table(1)"
    // stays as it is because the exclamation mark comes before "(1)".
    int index = pLoopTag.indexOf("(1)");
    int indexPrefix = pLoopTag.indexOf('!');
    
    if (index >= 0 && (indexPrefix < 0 || indexPrefix > index))
    {
      return pLoopTag.substring(0, index) + pLoopTag.substring(index + 3);
    }
    
    return pLoopTag;
  }
  
  /**
   * Recursive compare of template and source XML trees.
   * 
   * @param pTemplate the template tree
   * @param pSource the source tree to compare
   * @param pResult the result node
   * @param pCurrentResult the current result data group / data row, depending on the loop depth
   * @throws Exception in case the compare fails
   */
  private void compare(XmlNode pTemplate, XmlNode pSource, XmlNode pResult, XmlNode pCurrentResult) throws Exception
  {
    // Type and name must agree, where two null names count as equal, before values or children are
    // looked at; otherwise a single mismatch is logged and the whole subtree is skipped.
    if (pTemplate.getType() == pSource.getType())
    {
      String templateName = pTemplate.getName();
      String sourceName = pSource.getName();
      
      if (templateName == null && sourceName == null || templateName != null && templateName.equals(sourceName))
      {
        String templateValue = pTemplate.getValue();
        String sourceValue = pSource.getValue();
        List<XmlNode> subTemplate = pTemplate.getSubNodes();
        List<XmlNode> subSource = pSource.getSubNodes();
        
        int sizeTemplate = 0;
        int sizeSource = 0;
        
        if (subTemplate != null)
        {
          sizeTemplate = subTemplate.size();
        }
        
        if (subSource != null)
        {
          sizeSource = subSource.size();
        }
        
        if (templateValue != null && templateValue.startsWith("[") && templateValue.endsWith("]"))
        {
          // The tag text runs up to the first closing bracket, so a value of "[a]b]" yields "a".
          String tagValue = templateValue.substring(1, templateValue.indexOf(']'));

          if (tagValue.startsWith("LOOP@"))
          {
            String loopTag = getUnifiedLoopTag(tagValue.substring(5));
            AbstractNode.Name loopTagName = new AbstractNode.Name(loopTag);
            
            // The row count follows the source child count. The template count wins only when it
            // is larger and the source has children, so an empty source yields no rows and no
            // message. Example: 3 template children and 2 source children give a size of 3, and
            // index 2 logs a missing tag.
            int size = sizeSource;
          
            if (sizeSource > 0 && sizeTemplate > sizeSource)
            {
              size = sizeTemplate;
            }
            
            XmlNode dataBook = getDataBook(pCurrentResult, loopTagName, false);
            int templateIndex;
            
            for (int i = 0; i < size; i++)
            {
              if (i >= subSource.size())
              {
                addExceptionLog(pResult, "Tag <" + subTemplate.get(i).getName() + "> of template does not exist!");
              }
              else if (sizeTemplate == 0)
              {
                // A template loop without children has no tag for any source child.
                addExceptionLog(pResult, "Tag <" + subSource.get(i).getName() + "> does not exist in template!");
              }
              else
              {
                // Source children cycle through the template children. With one template child,
                // source children 0, 1 and 2 are all compared against template child 0 and go into
                // rows 0, 1 and 2.
                templateIndex = i % sizeTemplate;
                XmlNode datarow = getDataRow(dataBook, i);
                
                compare(subTemplate.get(templateIndex), subSource.get(i), pResult, datarow);
              }
            }
          }
          else
          {
            // A non-loop tag yields a key, which gives the column name and type, and an optional
            // loop name that selects the target row.
            AbstractNode.Tag tag = new AbstractNode.Tag(getUnifiedLoopTag(tagValue));
            AbstractNode.Key key = tag.getKey();
            AbstractNode.Name directLoopName = tag.getName();
            XmlNode directDataRow;
            
            if (directLoopName != null)
            {
              if (directLoopName.getRecordIdentifier() != null)
              {
                // With a record identifier, the value goes to that row number of the named
                // databook, and missing rows are created up to it. Integer.parseInt throws if the
                // identifier is not numeric.
                directDataRow = getDataRow(getDataBook(pCurrentResult, directLoopName, false), Integer.parseInt(directLoopName.getRecordIdentifier()));
              }
              else
              {
                // Without a record identifier, the tag names the databook that owns the current
                // row. Its name attribute is set on first use, and a different later name aborts
                // the whole compare with an exception.
                XmlNode dataBookName = pCurrentResult.getParent().getNode("/name");
                
                if (dataBookName.getValue() == null)
                {
                  dataBookName.setValue(directLoopName.getName());
                }
                else if (directLoopName.getName() != null && !dataBookName.getValue().equals(directLoopName.getName()))
                {
                  throw new RuntimeException("Form may only habe one loop name!");
                }
                
                directDataRow = pCurrentResult;
              }
            }
            else
            {
              directDataRow = pCurrentResult;
            }
            
            // A failed date or number conversion logs a message and stores null in the column.
            String value = convertValueToStandard(tag, sourceValue, pResult);
            XmlNode xmnColumn = null;
            List<XmlNode> columns = directDataRow.getNodes("/column");
            // A column of the same name already in the row is overwritten, so a repeated tag keeps
            // the last value.
            int index = directDataRow.indexOf("/column/name", key.getName());
            
            if (index < 0)
            {
              xmnColumn = new XmlNode(XmlNode.TYPE_ELEMENT, "column", value);
              xmnColumn.add(new XmlNode(XmlNode.TYPE_ATTRIBUTE, "name", key.getName()));
              directDataRow.add(xmnColumn);
            }
            else
            {
              xmnColumn = columns.get(index);
              xmnColumn.setValue(value);
            }
            
            if (AbstractNode.TYPE_IMAGE.equals(key.getType()))
            {
              XmlNode xmnBinary = xmnColumn.getNode("/binary");
              
              // An image column ends up with exactly one binary attribute set to hex; an existing
              // binary attribute with any other value is replaced.
              if (xmnBinary == null || "hex".equals(xmnBinary.getValue()) == false)
              {
                if (xmnBinary != null)
                {
                  xmnColumn.removeNode("/binary");
                }
                
                xmnColumn.add(new XmlNode(XmlNode.TYPE_ATTRIBUTE, "binary", "hex"));
              }
            }
            
            // The children of a tag element are compared pairwise by position into the same row,
            // and surplus children on either side are logged.
            int size = Math.max(sizeTemplate, sizeSource);
            
            for (int i = 0; i < size; i++)
            {
              if (i >= sizeTemplate)
              {
                addExceptionLog(pResult, "Tag <" + subSource.get(i).getName() + "> does not exist in template!");
              }
              else if (i >= sizeSource)
              {
                addExceptionLog(pResult, "Tag <" + subTemplate.get(i).getName() + "> of template does not exist! (Line: " + pSource.getLineNumber() + ", Column: " + pSource.getColumnNumber() + ")");
              }
              else
              {
                compare(subTemplate.get(i), subSource.get(i), pResult, pCurrentResult);
              }
            }
          }
        }
        else if (pTemplate.getValue() == null && pSource.getValue() == null || pTemplate.getValue() != null && pTemplate.getValue().equals(pSource.getValue()))
        {
          // Plain values matched exactly, with two nulls counting as equal, so children are
          // compared by position in the same way as under a tag.
          int size = Math.max(sizeTemplate, sizeSource);
          
          for (int i = 0; i < size; i++)
          {
            if (i >= sizeTemplate)
            {
              addExceptionLog(pResult, "Tag <" + subSource.get(i).getName() + "> does not exist in template!");
            }
            else if (i >= sizeSource)
            {
              addExceptionLog(pResult, "Tag <" + subTemplate.get(i).getName() + "> of template does not exist! (Line: " + pSource.getLineNumber() + ", Column: " + pSource.getColumnNumber() + ")");
            }
            else
            {
              compare(subTemplate.get(i), subSource.get(i), pResult, pCurrentResult);
            }
          }
        }
        else
        {
          // On a value mismatch the children are not compared at all.
          addExceptionLog(pResult, "Value for template tag <" + pTemplate.getName() + "> \"" + pTemplate.getValue() + "\" does not match value \"" + pSource.getValue() + "\"!");
        }
      }
      else
      {
        addExceptionLog(pResult, "Tag <" + pTemplate.getName() + "> of template does not match tag <" + pSource.getName() + ">!");
      }
    }
    else
    {
      addExceptionLog(pResult, "Tag <" + pTemplate.getName() + "> of template does not match tag <" + pSource.getName() + ">!");
    }
  }
  
}   // XmlParser

/*
 * Holds a list of label components that share one selection, so selecting one clears the marks on
 * the others. Adding and removing keep the list and each component's group reference in step.
 * setIndicatorUnique clears the marks before the caller marks the new selection.
 */
package EvriVex.blade;

import java.util.ArrayList;

public class LabelBladeGroup
{
  public LabelBladeComponent labelBladeComponentIndicatorOn = null;
  ArrayList labelBladeComponents;
  boolean indicatorUnique = true;
  String indicatorName = "";

  public LabelBladeGroup()
  {
    labelBladeComponents = new ArrayList();
  }


  /**
   * Only the list is emptied; the components keep their references to this group.
   */
  public void clearLabelBladeComponents()
  {
    labelBladeComponents.clear();
  }

  public void addLabelBladeComponent(LabelBladeComponent labelBladeComponent)
  {
    labelBladeComponents.add(labelBladeComponent);
    labelBladeComponent.setLabelBladeGroup(this);
  }

  public void removeLabelBladeComponent(LabelBladeComponent labelBladeComponent)
  {
    labelBladeComponents.remove(labelBladeComponent);
    // The component is left with a null group reference.
    labelBladeComponent.setLabelBladeGroup(null);
  }


  public LabelBladeComponent getLabelBladeComponentIndicatorOn(){return labelBladeComponentIndicatorOn;}
  public boolean isIndicatorUnique(){return indicatorUnique;}
  public ArrayList getLabelBladeComponents(){return labelBladeComponents;}
  public String getIndicatorName(){return indicatorName;}

  /**
   * The recorded selected component is hidden first, since it may not be in the list. Then every
   * listed component loses its selection and red outline, and only the ones that changed are
   * repainted. The recorded selection itself is not reset.
   */
  public void setIndicatorUnique(boolean indicatorUnique)
  {
    if(labelBladeComponentIndicatorOn!=null)
    {
      labelBladeComponentIndicatorOn.indicatorVisible = false;
      labelBladeComponentIndicatorOn.repaint();
    }

    for(int i=0;i<labelBladeComponents.size();i++)
    {
      LabelBladeComponent l = (LabelBladeComponent)labelBladeComponents.get(i);
      boolean repaint = false;
      if(l.indicatorVisible)
      {
        l.indicatorVisible = false;
        repaint = true;
      }
      if(l.showRedrectangular)
      {
        l.showRedrectangular = false;
        repaint = true;
      }
      if(repaint)
        l.repaint();
    }
    this.indicatorUnique = indicatorUnique;
  }

  public void setIndicatorName(String indicatorName){this.indicatorName = indicatorName;}
}

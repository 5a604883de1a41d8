/*
 * Lays out children from per-component constraint objects kept in one map, which also holds an
 * entry for the container itself. A component without constraints gets them on first lookup, with
 * default width, height, left and top sources; addSideComponent replaces one edge with a fixed
 * offset combined with a spring tied to a side of another component. Each layoutContainer pass
 * resets every constraint, seeds the container's own left, top, width and height from its size
 * minus insets, then places each child at the insets plus its left and top pivots, sized by its
 * width and height pivots. The three size queries add the insets to the container's width and
 * height value, minimum or maximum.
 */
package com.velvalix.shared.ui2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

public final class CellLayoutManager implements LayoutManager2 {
   
	private Map constraintsByComponent;

   
	public CellLayoutManager() {
   
		this.constraintsByComponent = new HashMap();
 	
	}

   
	/**
	 * Any object is stored, but lookups cast to CombinedValues, so another type fails with
	 * ClassCastException on first use.
	 */
	public final void addLayoutComponent(Component component, Object object) {
    	this.constraintsByComponent.put(component, object);
 	
	}

   
	/**
	 * Name-based adds are ignored; such components get default constraints on their first lookup.
	 */
	public final void addLayoutComponent(String string, Component component) {
	}

   
	public final CombinedValues getCellConstraints(Component component) {
   
		CombinedValues constraints = null;
      	// Created once and cached, so later edits to the returned object stay in effect.
      	if((constraints = (CombinedValues) this.constraintsByComponent.get(component)) == null) {
       	
			constraints = new CombinedValues();
         	constraints.setWidth(new DeferredWidth(component));
         	constraints.setHeight(new ComponentBoundsSource(component));
         	constraints.setLeft(BoundedRange.fixed(0));
         	constraints.setTop(BoundedRange.fixed(0));
         	this.constraintsByComponent.put(component, constraints);
      	}

      	return constraints;
 	
	}

   
	public final float getLayoutAlignmentX(Container container) {
    
		return 0.0F;
 	
	}

   
	public final float getLayoutAlignmentY(Container container) {
    
		return 0.0F;
 	
	}

   
	/**
	 * Nothing needs dropping here; layoutContainer resets all constraints on each pass.
	 */
	public final void invalidateLayout(Container container) {
 	}

   
	private CombinedValues getContainerConstraints(Container container) {
   
		CombinedValues constraints = this.getCellConstraints((Component)container);
      	constraints.setLeft(BoundedRange.fixed( 0));
      	constraints.setTop(BoundedRange.fixed( 0));
      	constraints.setWidth( null);
      	constraints.setHeight( null);
      	// Right and bottom are set only when absent, so edges attached through addSideComponent
      	// survive later calls, while left, top, width and height are reset on every call.
      	if (constraints.getRight() == null) {
        	constraints.setRight(BoundedRange.of(0, 0, Integer.MAX_VALUE));
      	}

      	if (constraints.getBottom() == null) {
        	constraints.setBottom(BoundedRange.of(0, 0, Integer.MAX_VALUE));
      	}

      	return constraints;
  	
	}

   
	public final void layoutContainer(Container container) {
   
		Insets margins = container.getInsets();
      	Component[] components = container.getComponents();
      	CombinedValues containerConstraints = this.getContainerConstraints(container);
      	// Resetting first keeps values from the previous pass out of this one.
      	containerConstraints.resetAll();
      	for (int i = 0; i < components.length; ++i)
      	{
         	Component component = components[i];
         	CombinedValues constraints = this.getCellConstraints(component);
         	constraints.resetAll();
      	}

      	int pos0 = container.getInsets().left;
      	int pos1 = container.getInsets().top;
      	containerConstraints.getLeft().setValue(0);
      	containerConstraints.getTop().setValue(0);
      	// E.g. a container 400 pixels wide with left and right insets of 10 gives a width of 380.
      	containerConstraints.getWidth().setValue(container.getWidth() - pos0 - margins.right);
      	containerConstraints.getHeight().setValue(container.getHeight() - pos1 - margins.bottom);
      	for (int i = 0; i < components.length; ++i)
      	{
         	Component component = components[i];
         	CombinedValues constraints = this.getCellConstraints(component);
         	component.setBounds(pos0 + constraints.getLeft().getPivot(), pos1 + constraints.getTop().getPivot(), constraints.getWidth().getPivot(), constraints.getHeight().getPivot());
      	}
  	
	}

   
	public final Dimension maximumLayoutSize(Container container) {
    
		Insets margins = container.getInsets();
      	CombinedValues combinedValues = this.getContainerConstraints(container);
      	int width = margins.left + margins.right + combinedValues.getWidth().getValue();
      	int height = margins.top + margins.bottom + combinedValues.getHeight().getValue();
      
		return new Dimension(width, height);
  	
	}

   
	public final Dimension minimumLayoutSize(Container container) {
   
		Insets margins = container.getInsets();
      	CombinedValues combinedValues = this.getContainerConstraints(container);
      	int width = margins.left + margins.right + combinedValues.getWidth().getMinimum();
      	int height = margins.top + margins.bottom + combinedValues.getHeight().getMinimum();
      
		return new Dimension(width, height);
 	
	}

   
	public final Dimension preferredLayoutSize(Container container) {
    
		Insets margins = container.getInsets();
      	CombinedValues combinedValues = this.getContainerConstraints(container);
      	// The preferred size uses the maximum of the container's width and height.
      	int width = margins.left + margins.right + combinedValues.getWidth().getMaximum();
      	int height = margins.top + margins.bottom + combinedValues.getHeight().getMaximum();
      	
		return new Dimension(width, height);
  	
	}

   
	public final void addSideComponent(String side, Component target, int val, String otherSide, Component otherComponent) {
    
		BoundedRange basis = BoundedRange.fixed(val);
      	Component anchor = otherComponent;
      	String anchorSide = otherSide;
      	BoundedRange range = basis;
      	Component targetComponent = target;
      	String sideName = side;
      	CellLayoutManager cellLayoutManager = this;
      	CombinedValues constraints = cellLayoutManager.getCellConstraints(targetComponent);
      	// The edge combines fixed(val) with a DeferredSpring on otherSide of otherComponent.
      	BoundedRange spring = BoundedRange.combine(range, new DeferredSpring(cellLayoutManager, anchorSide, anchor));
      	String position = sideName;
      	CombinedValues targetConstraints = constraints;
      
		// An unknown side name changes nothing, though the target's default constraints have
		// already been created and cached.
		if (position.equals("West")) {
        
		 	targetConstraints.setLeft(spring);
      	} else if(position.equals("North")) {
		         
		 	targetConstraints.setTop(spring);
         
		} else if(position.equals("East")) {
         
		 	targetConstraints.setRight(spring);
         
		} else if(position.equals("South")) {
         
		 	targetConstraints.setBottom(spring);
         
		}
 	
	}

   
	/**
	 * The map entry is kept after removal.
	 */
	public final void removeLayoutComponent(Component component) {
	}
}

package com.drabenix.validation.model;

import com.drabenix.validation.ContentModel;

/**
 * Common base of the content models built from particles. It only ties the
 * particle based models (ParticleModel, RegularModel) to the
 * <code>ContentModel</code> contract; each model keeps its own state type.
 *
 * @see ParticleModel
 * @see RegularModel
 */
public abstract class AbstractContentModel implements ContentModel
{

    //
    // Constructors
    //

    /** Default constructor. */
    protected AbstractContentModel()
    {
    } // <init>()

} // class AbstractContentModel

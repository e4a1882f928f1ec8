/*
 * Serializable type with no fields beyond its version id.
 */
package com.vellefen.sinaweibo.domain;

import java.io.Serializable;

/**
 * 〈话题类〉
 * 
 */
public class Tag implements Serializable {

	private static final long serialVersionUID = -5243719991966604208L;

}

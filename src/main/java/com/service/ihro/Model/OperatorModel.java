package com.service.ihro.Model;

/**
 * An operator entry. The bill screens only declare lists of it.
 */
public class OperatorModel {
}

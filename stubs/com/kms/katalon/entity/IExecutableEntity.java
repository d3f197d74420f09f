// Stand-in for the host's marker of runnable project artifacts.
package com.kms.katalon.entity;

public interface IExecutableEntity {
}

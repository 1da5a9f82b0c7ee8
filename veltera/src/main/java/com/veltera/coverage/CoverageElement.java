package com.veltera.coverage;

public class CoverageElement
{
    public String color; // "red": not run
}

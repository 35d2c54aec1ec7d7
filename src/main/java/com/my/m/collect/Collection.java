package com.my.m.collect;

/**
 * One collected item of coll.json (CollectionLoader parses it with Gson); no field is
 * read by the app.
 */
public class Collection {
}

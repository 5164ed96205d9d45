package images;

/**
 *  The images and logos used in the project are kept in this package
 *
 */
public class Resource {
}

package example.sdo;

/**
 * The service class that SDOProvider calls for the area operation of Rectangle.wsdl (in the
 * /example-sdo web application): the request's SDO properties are its arguments, in order.
 */
public class Rectangle {

  public int area(int width, int height) {
    return width * height;
  }
}

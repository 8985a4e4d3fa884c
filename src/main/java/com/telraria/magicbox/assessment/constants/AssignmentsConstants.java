/*
 * Holds five process-wide static lists of AssignmentsDAO records. None is initialised here, so
 * each stays null until other code assigns it, and every reader shares the same list instance.
 */
package com.telraria.magicbox.assessment.constants;

import com.telraria.magicbox.assessment.utils.AssignmentsDAO;

import java.util.ArrayList;

/**
 * This class is used for storing the assignment details
 */
public class AssignmentsConstants {


    public static ArrayList<AssignmentsDAO> assignmentsDAOArrayList;
    public static ArrayList<AssignmentsDAO> assignmentsDAOArrayList1;
    public static ArrayList<AssignmentsDAO> assignmentsDAOArrayList2;
    public static ArrayList<AssignmentsDAO> assignmentsDAOArrayList3;
    public static ArrayList<AssignmentsDAO> assignmentsDAOArrayList4;

}
